package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** The cached resolved bean may be replaced by a reload: it is dropped during a rescan. */
public class FieldInjectionPointCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("inject").insertBefore(
        "if (cachedBean != null && org.jboss.weld.WeldBeanDeploymentArchiveUtil.isRescanActive()) cachedBean = null;");
  }
}
