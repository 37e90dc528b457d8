package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * After boot SpecializationAndEnablementRegistry drops only its cached results (jrClear) and keeps
 * the environments, which addBean asks.
 */
public class SpecializationAndEnablementRegistryCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make(
        "public void jrClear() {" +
        "  specializedBeanResolvers.clear();" +
        "  specializedBeans.clear();" +
        "  specializedBeansMap.clear();" +
        "}", ctClass));
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("jrClear();");
  }
}
