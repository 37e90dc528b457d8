package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * jrResetInitialized() clears RIBean's initialized flag and cached qualifiers, so that
 * initialize(BeanDeployerEnvironment) can run again.
 */
public class RIBeanCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make("public synchronized void jrResetInitialized() {"
        + "  this.initialized = false; this.qualifiers = null; }", ctClass));
  }
}
