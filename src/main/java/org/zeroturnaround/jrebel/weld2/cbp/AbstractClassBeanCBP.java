package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Lets jrReload() of ManagedBean/SessionBean swap the annotated type: annotatedType becomes
 * non-final and jrSetEnhancedAnnotated(EnhancedAnnotatedType) sets both type fields.
 */
public class AbstractClassBeanCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtField field = ctClass.getDeclaredField("annotatedType");
    field.setModifiers(field.getModifiers() & ~Modifier.FINAL);
    ctClass.addMethod(CtNewMethod.make("public void jrSetEnhancedAnnotated("
        + "org.jboss.weld.annotated.enhanced.EnhancedAnnotatedType eat) {"
        + "  this.enhancedAnnotatedItem = eat; this.annotatedType = eat.slim(); }", ctClass));
  }
}
