/*
 * Rewrites the internal EJB descriptor so that four cached fields can be reassigned. It then adds
 * jrRefresh, which recomputes each of them from the wrapped delegate descriptor.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Business interfaces and remove methods are read once; jrRefresh() rereads them for a redefined
 * EJB class.
 */
public class InternalEjbDescriptorCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    String[] names = { "objectInterface", "removeMethodSignatures", "localBusinessInterfaces", "remoteBusinessInterfaces" };
    for (int i = 0; i < names.length; i++) {
      CtField field = ctClass.getDeclaredField(names[i]);
      // jrRefresh assigns these fields outside a constructor, so FINAL is cleared on each one. A
      // field that is absent makes getDeclaredField throw, and process fails.
      field.setModifiers(field.getModifiers() & ~Modifier.FINAL);
    }
    // A null remove-method collection from the delegate yields an empty signature list, not null.
    // Each Method is wrapped as a MethodSignatureImpl. The local and remote interface fields are
    // rebuilt from the getters' current values.
    ctClass.addMethod(CtNewMethod.make("public void jrRefresh() {"
        + "  objectInterface = findObjectInterface(delegate.getLocalBusinessInterfaces());"
        + "  java.util.Collection sigs = new java.util.ArrayList();"
        + "  if (delegate.getRemoveMethods() != null) {"
        + "    java.util.Iterator it = delegate.getRemoveMethods().iterator();"
        + "    while (it.hasNext()) sigs.add(new org.jboss.weld.annotated.enhanced.jlr.MethodSignatureImpl((java.lang.reflect.Method) it.next()));"
        + "  }"
        + "  removeMethodSignatures = sigs;"
        + "  localBusinessInterfaces = transformToClasses(getLocalBusinessInterfaces());"
        + "  remoteBusinessInterfaces = transformToClasses(getRemoteBusinessInterfaces()); }", ctClass));
  }
}
