package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins SpecializationAndEnablementRegistry to Weld2Reloader: jrClear() drops the cached
 * specialization results, so beans deployed or changed after start are resolved anew.
 */
public class SpecializationAndEnablementRegistryCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make(
        "public void jrClear() {" +
        "  specializedBeanResolvers.clear();" +
        "  specializedBeans.clear();" +
        "  specializedBeansMap.clear();" +
        "}", ctClass));
    // Keeps the environments: addBean asks them whether an alternative is enabled.
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("jrClear();");
  }
}
