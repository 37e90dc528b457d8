package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins GlobalEnablementBuilder to Weld2Reloader: the @Priority lists survive boot and jrReset()
 * drops the sorted state, so ModuleEnablement can be rebuilt from a changed beans.xml.
 */
public class GlobalEnablementBuilderCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Keep the lists: createModuleEnablement needs them after boot.
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("{ }");
    ctClass.addMethod(CtNewMethod.make(
        "public void jrReset() { sorted = false; cachedAlternativeMap = null; }", ctClass));
  }
}
