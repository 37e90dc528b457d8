package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanDeploymentArchiveMapping.put to JrBeanDeploymentArchive: when an archive gets its
 * deployment, its change tracking is reset, so later checks report only changes made after that.
 */
public class BeanDeploymentArchiveMappingCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Smallest hook: baseline for new classes / changed beans.xml is the moment of deployment.
    ctClass.getDeclaredMethod("put").insertBefore(
        "if ($1 instanceof JrBeanDeploymentArchive) {" +
        "  ((JrBeanDeploymentArchive) $1).jrChangesApplied();" +
        "}");
  }
}
