package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Lets a class deployed after start specialize a bean of boot: getClassBeans(Class) falls back to
 * the manager's beans, as Weld empties the environment after boot.
 */
public class BeanDeployerEnvironmentCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getMethod("getClassBeans", "(Ljava/lang/Class;)Ljava/util/Set;").insertAfter(
        "if ($_.isEmpty()) { $_ = new java.util.HashSet(); java.util.Iterator it = manager.getBeans().iterator();"
        + " while (it.hasNext()) { Bean b = (Bean) it.next();"
        + "  if (b instanceof org.jboss.weld.bean.AbstractClassBean && b.getBeanClass() == $1) $_.add(b); } }");
  }
}
