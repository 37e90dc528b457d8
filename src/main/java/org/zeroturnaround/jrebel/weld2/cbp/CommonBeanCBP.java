/*
 * Rewrites a Weld bean class at load time so its identifier can change after construction: the
 * field's final modifier is cleared, then a public setter that assigns it directly is added.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Lets a reloaded bean take over an identifier: jrSetIdentifier(BeanIdentifier) replaces the
 * now non-final identifier.
 */
public class CommonBeanCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtField field = ctClass.getDeclaredField("identifier");
    // Clearing FINAL must come first, because the added setter assigns the field outside a
    // constructor and would not compile against a final field.
    field.setModifiers(field.getModifiers() & ~Modifier.FINAL);
    ctClass.addMethod(CtNewMethod.make("public void jrSetIdentifier("
        + "org.jboss.weld.serialization.spi.BeanIdentifier id) { this.identifier = id; }", ctClass));
  }
}
