package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Makes BackedAnnotatedType equal only to a type of the same Class object and identifier, so a
 * stale type never stands in for a fresh one.
 */
public class BackedAnnotatedTypeCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("equals").insertAfter("if ($_ && $1 != $0) { $_ = javaClass"
        + " == ((org.jboss.weld.annotated.slim.backed.BackedAnnotatedType) $1).getJavaClass(); }");
  }
}
