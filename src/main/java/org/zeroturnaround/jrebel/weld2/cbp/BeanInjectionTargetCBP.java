package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * initializeInterceptionModel() returns early for types without a constructor injection point,
 * leaving a stale model of the old class version in the registry: drop it before building anew.
 */
public class BeanInjectionTargetCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("initializeInterceptionModel").insertBefore(
        "if (isInterceptionCandidate()) beanManager.getInterceptorModelRegistry().remove($1.slim());");
  }
}
