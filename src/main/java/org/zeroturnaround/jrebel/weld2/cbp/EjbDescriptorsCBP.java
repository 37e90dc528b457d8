package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * A rescan hands the archive's EJB descriptors again: add() keeps the InternalEjbDescriptor it
 * already has for the same EJB name and bean class, which the SessionBean also holds,
 * refreshed from the (possibly redefined) class by its jrRefresh().
 */
public class EjbDescriptorsCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("add").insertBefore(
        "org.jboss.weld.ejb.InternalEjbDescriptor old = (org.jboss.weld.ejb.InternalEjbDescriptor) ejbByName.get($1.getEjbName());"
        + "if (old != null && old.getBeanClass() == $1.getBeanClass()) {"
        + "  try { old.getClass().getMethod(\"jrRefresh\", new Class[0]).invoke(old, new Object[0]); }"
        + "  catch (NoSuchMethodException e) { } return; }");
  }
}
