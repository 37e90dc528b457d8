/*
 * Clears one modifier bit of AbstractClassBean's annotatedType field as the class loads; no method
 * changes.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Lets jrReload() of ManagedBean/SessionBean swap the annotated type: annotatedType becomes
 * non-final.
 */
public class AbstractClassBeanCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtField field = ctClass.getDeclaredField("annotatedType");
    // Only FINAL is masked out, keeping visibility and the other bits; getDeclaredField throws
    // when the field is absent, which fails processing.
    field.setModifiers(field.getModifiers() & ~Modifier.FINAL);
  }
}
