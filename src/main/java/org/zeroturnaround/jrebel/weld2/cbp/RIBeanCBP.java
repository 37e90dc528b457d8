package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Lets jrReload() run Weld's one-shot initialize(BeanDeployerEnvironment) again:
 * jrResetInitialized() clears the initialized flag and the cached qualifier instances.
 */
public class RIBeanCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make("public synchronized void jrResetInitialized() {"
        + "  this.initialized = false; this.qualifiers = null; }", ctClass));
  }
}
