package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldInitialListener (and WeldListener) to Weld2Reloader: each request first applies
 * pending changes.
 */
public class WeldInitialListenerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod m;
    try {
      m = ctClass.getDeclaredMethod("requestInitialized");
      ctClass.getDeclaredField("beanManager");
    } catch (NotFoundException e) {
      // WeldListener inherits the patched requestInitialized.
      return;
    }
    m.insertBefore("Weld2Reloader.reloadIfChanged(beanManager);");
  }
}
