package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Test hack for org.jboss.weld.Weld, the CDI provider of Weld 2.1 (rebel.enable_test_hacks): its
 * cache of bean managers by calling class is emptied on each lookup, so CDI.current() resolves
 * against the running container when tests start and stop Weld SE containers in one JVM.
 */
public class WeldCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getMethod("getBeanManager", "()Lorg/jboss/weld/bean/builtin/BeanManagerProxy;").insertBefore(
        "beanManagers.invalidateAll();");
  }
}
