package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Activating a bound context (request/session/conversation outside servlets) starts a unit of
 * work: check for changed classes then through the container's Weld2Reloader service.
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
