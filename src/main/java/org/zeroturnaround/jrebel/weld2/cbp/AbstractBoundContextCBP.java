/*
 * Inserts at the start of activate() a call to the reloader held in the context's service
 * registry; with no reloader nothing happens, and any Throwable from the reload is logged, so
 * activation still proceeds.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins AbstractBoundContext to Weld2Reloader: activating a context outside servlets first checks
 * for changed classes.
 */
public class AbstractBoundContextCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("activate").insertBefore(
        "Weld2Reloader r = (Weld2Reloader)"
        + " getServiceRegistry().get(Weld2Reloader.class);"
        + "if (r != null) { try { r.reloadIfChanged(); } catch (Throwable t) {"
        + " org.zeroturnaround.javarebel.LoggerFactory.getLogger(\"Weld2\").errorEcho(t); } }");
  }
}
