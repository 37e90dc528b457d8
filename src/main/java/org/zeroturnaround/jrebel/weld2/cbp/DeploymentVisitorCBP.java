package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins DeploymentVisitor to Weld2Reloader: each archive's ServiceRegistry gets the deployment's
 * reloader, so its managers find it.
 */
public class DeploymentVisitorCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod visit = ctClass.getDeclaredMethod("visit", new CtClass[] {
        cp.get("org.jboss.weld.bootstrap.spi.BeanDeploymentArchive"), cp.get("java.util.Set") });
    visit.insertBefore(
        "if ($1 != null && deployment.getServices().contains(Weld2Reloader.class)) {" +
        "  copyService($1, Weld2Reloader.class);" +
        "}");
  }
}
