package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * getProxyClass() first lets the agent redefine the bean type if its class file changed, so new
 * proxies see the current version.
 */
public class ProxyFactoryCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("getProxyClass").insertBefore(
        "org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(beanType);");
  }
}
