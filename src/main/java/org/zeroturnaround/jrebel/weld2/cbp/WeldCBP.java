package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Test hack (rebel.enable_test_hacks): Weld 2.1's CDI provider empties its manager cache on each
 * lookup, for tests that restart Weld SE.
 */
public class WeldCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getMethod("getBeanManager", "()Lorg/jboss/weld/bean/builtin/BeanManagerProxy;").insertBefore(
        "beanManagers.invalidateAll();");
  }
}
