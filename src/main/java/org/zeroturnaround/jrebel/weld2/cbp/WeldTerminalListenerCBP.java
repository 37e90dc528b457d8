package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldTerminalListener to Weld2Reloader: pending changes are applied before a session's
 * contexts are destroyed.
 */
public class WeldTerminalListenerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("sessionDestroyed").insertBefore(
        "Weld2Reloader.reloadIfChanged(beanManager);");
  }
}
