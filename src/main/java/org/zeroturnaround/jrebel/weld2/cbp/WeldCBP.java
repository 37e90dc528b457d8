package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Test hack (rebel.enable_test_hacks) for Weld 2.1's CDI provider: its manager cache is emptied
 * on each lookup, so CDI.current() finds the running container when tests restart Weld SE.
 */
public class WeldCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getMethod("getBeanManager", "()Lorg/jboss/weld/bean/builtin/BeanManagerProxy;").insertBefore(
        "beanManagers.invalidateAll();");
  }
}
