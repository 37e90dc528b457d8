package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins GlobalEnablementBuilder to Weld2Reloader: the @Priority lists survive boot, and each
 * ModuleEnablement sorts them again for classes added since.
 */
public class GlobalEnablementBuilderCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Keep the lists: createModuleEnablement needs them after boot.
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("{ }");
    ctClass.getDeclaredMethod("createModuleEnablement").insertBefore("sorted = false; cachedAlternativeMap = null;");
  }
}
