package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Gives AbstractBeanDeployer a public wrapper of its protected step that creates a class bean's
 * observers, producers and disposers.
 */
public class AbstractBeanDeployerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make(
        "public void jrCreateObserversProducersDisposers(org.jboss.weld.bean.AbstractClassBean bean) {" +
        "  createObserversProducersDisposers(bean);" +
        "}", ctClass));
  }
}
