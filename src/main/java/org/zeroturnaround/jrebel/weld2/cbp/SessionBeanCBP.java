package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins SessionBean to JrReloadable: jrReload() rebuilds the bean from the redefined class; the EJB
 * container injects new instances.
 */
public class SessionBeanCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrReloadable"));
    ctClass.addMethod(CtNewMethod.make("public void jrReload() {" + ManagedBeanCBP.RELOAD_BODY + "}", ctClass));
  }
}
