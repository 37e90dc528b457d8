package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins ContainerLifecycleEventPreloader to Weld2Reloader: preloading is skipped once its
 * executor is shut down after boot.
 */
public class ContainerLifecycleEventPreloaderCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("preloadContainerLifecycleEvent").insertBefore(
        "if (executor.isShutdown()) { return; }");
  }
}
