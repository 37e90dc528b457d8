/*
 * Adds equals and hashCode to GlassFish's EJB descriptor wrapper. Both are keyed on the identity
 * of the wrapped ejbDesc, so two wrappers around one descriptor object compare equal and hash
 * alike.
 */
package org.zeroturnaround.jrebel.weld2.glassfish.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * GlassFish's EjbDescriptorImpl: descriptors of the same EJB are equal, so a reload matches the
 * existing SessionBean.
 */
public class GlassfishEjbDescriptorImplCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Compares the wrapped descriptors with ==, not equals, so wrappers around distinct but equal
    // descriptor objects stay unequal.
    ctClass.addMethod(CtNewMethod.make(
        "public boolean equals(Object o) {"
        + "  return o == $0 || (o instanceof org.glassfish.weld.ejb.EjbDescriptorImpl"
        + "    && ((org.glassfish.weld.ejb.EjbDescriptorImpl) o).getEjbDescriptor() == ejbDesc);"
        + "}", ctClass));
    // identityHashCode matches the == test in equals, which keeps the hashCode contract; a null
    // ejbDesc hashes to 0.
    ctClass.addMethod(CtNewMethod.make(
        "public int hashCode() { return System.identityHashCode(ejbDesc); }", ctClass));
  }
}
