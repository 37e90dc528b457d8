package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins AbstractContainerEvent to Weld2Reloader: errors of an earlier firing are dropped when fire()
 * runs again after start.
 */
public class AbstractContainerEventCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("fire").insertBefore("errors.clear();");
  }
}
