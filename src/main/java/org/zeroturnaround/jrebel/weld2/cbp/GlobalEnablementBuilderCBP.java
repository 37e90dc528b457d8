package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins GlobalEnablementBuilder to Weld2Reloader: the global (@Priority) lists survive boot, and
 * jrReset() drops the sorted flag and cached map, so ModuleEnablement can be rebuilt from a changed
 * beans.xml (job 5).
 */
public class GlobalEnablementBuilderCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Weld clears the lists after boot; keep them, createModuleEnablement needs them later.
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("{ }");
    ctClass.addMethod(CtNewMethod.make(
        "public void jrReset() { sorted = false; cachedAlternativeMap = null; }", ctClass));
  }
}
