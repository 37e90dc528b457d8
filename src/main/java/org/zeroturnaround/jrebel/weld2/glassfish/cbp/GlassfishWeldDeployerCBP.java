/*
 * After GlassFish's WeldDeployer.deploymentComplete returns, walks the deployment's bean archives
 * and calls jrChangesApplied on each one patched as a JrBeanDeploymentArchive. Change tracking for
 * those archives then starts from the deployed state.
 */
package org.zeroturnaround.jrebel.weld2.glassfish.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins GlassFish's WeldDeployer to JrBeanDeploymentArchive: when deployment completes, each
 * archive's state becomes the baseline (jrChangesApplied).
 */
public class GlassfishWeldDeployerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // $1 is the method's first argument; the instanceof test skips archives that were not patched.
    ctClass.getDeclaredMethod("deploymentComplete").insertAfter(
        "java.util.Iterator it = $1.getBeanDeploymentArchives().iterator();"
        + "while (it.hasNext()) {"
        + "  Object a = it.next();"
        + "  if (a instanceof JrBeanDeploymentArchive)"
        + "    ((JrBeanDeploymentArchive) a).jrChangesApplied();"
        + "}");
  }
}
