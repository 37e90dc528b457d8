package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins AbstractBeanDeployer to Weld2BeanReloadHelper: public jr* wrappers of its protected steps
 * recreate a reloaded class bean's observers, producers and disposers.
 */
public class AbstractBeanDeployerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make(
        "public void jrCreateObserversProducersDisposers(org.jboss.weld.bean.AbstractClassBean bean) {" +
        "  createObserversProducersDisposers(bean);" +
        "}", ctClass));
    ctClass.addMethod(CtNewMethod.make(
        "public void jrDeployObservers() { initializeObserverMethods(); deployObserverMethods(); }", ctClass));
  }
}
