package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * initializeInterceptionModel() may return early, keeping the old class version's model in the
 * registry: drop it first.
 */
public class BeanInjectionTargetCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("initializeInterceptionModel").insertBefore(
        "if (isInterceptionCandidate()) beanManager.getInterceptorModelRegistry().remove($1.slim());");
  }
}
