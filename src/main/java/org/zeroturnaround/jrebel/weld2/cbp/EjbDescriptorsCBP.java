package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * On a rescan, EjbDescriptors.add() keeps its InternalEjbDescriptor for the same EJB name and class,
 * updated by jrRefresh().
 */
public class EjbDescriptorsCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("add").insertBefore(
        "org.jboss.weld.ejb.InternalEjbDescriptor old = (org.jboss.weld.ejb.InternalEjbDescriptor) ejbByName.get($1.getEjbName());"
        + "if (old != null && old.getBeanClass() == $1.getBeanClass()) {"
        + "  try { old.getClass().getMethod(\"jrRefresh\", new Class[0]).invoke(old, new Object[0]); }"
        + "  catch (NoSuchMethodException e) { } return; }");
  }
}
