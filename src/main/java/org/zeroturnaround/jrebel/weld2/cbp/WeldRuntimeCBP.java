package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldRuntime.shutdown to Weld2Reloader.cleanup: the reloader drops its bean deployments
 * before the container's services are cleaned up.
 */
public class WeldRuntimeCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("shutdown").insertBefore(
        "if (deploymentManager != null) {" +
        "  Weld2Reloader r = (Weld2Reloader)" +
        "      deploymentManager.getServices().get(Weld2Reloader.class);" +
        "  if (r != null) { r.cleanup(); }" +
        "}");
  }
}
