package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanDeploymentArchiveMapping.put to JrBeanDeploymentArchive: an archive's change tracking
 * is reset when it gets its deployment.
 */
public class BeanDeploymentArchiveMappingCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("put").insertBefore(
        "if ($1 instanceof JrBeanDeploymentArchive) {" +
        "  ((JrBeanDeploymentArchive) $1).jrChangesApplied();" +
        "}");
  }
}
