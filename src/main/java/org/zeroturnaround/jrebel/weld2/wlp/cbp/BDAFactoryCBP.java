/*
 * After each declared method whose return type name ends in BeanDeploymentArchive, calls
 * jrChangesApplied on the result when it is a JrBeanDeploymentArchive. Change tracking then starts
 * from the archive as it was created.
 */
package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Liberty's BDAFactory: each archive it creates takes its state then as baseline (jrChangesApplied). */
public class BDAFactoryCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      // The match is by name suffix; the instanceof test skips null results and archives that were
      // not patched.
      if (ms[i].getReturnType().getName().endsWith("BeanDeploymentArchive")) {
        ms[i].insertAfter("if ($_ instanceof JrBeanDeploymentArchive) ((JrBeanDeploymentArchive) $_).jrChangesApplied();");
      }
    }
  }
}
