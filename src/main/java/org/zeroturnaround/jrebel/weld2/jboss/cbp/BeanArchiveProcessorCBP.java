/*
 * After processResourceRoot returns an archive, hands the resource root's physical directory to
 * that archive's jrAddDir, which the archive later uses for rescans.
 */
package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanArchiveProcessor$ResourceRootHandler to BdaClasspathManager: each archive gets its
 * resource root's directory (jrAddDir) for rescans.
 */
public class BeanArchiveProcessorCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // jrAddDir is called by reflection, and every failure is swallowed: a result without the
    // method, a missing physical file, or an exception inside jrAddDir. Deployment then goes on
    // without rescans for that archive.
    ctClass.getDeclaredMethod("processResourceRoot").insertAfter(
        "if ($_ != null) {"
        + "  try {"
        + "    java.io.File f = $1.getRoot().getPhysicalFile();"
        + "    $_.getClass().getMethod(\"jrAddDir\", new Class[] { java.io.File.class }).invoke($_, new Object[] { f });"
        + "  } catch (Throwable t) { }"
        + "}");
  }
}
