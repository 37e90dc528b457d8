package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * init() only stores a model when the type has interceptors, so a reloaded type that lost all of
 * them would keep the old model: the registry entry for the type is dropped first.
 * The new model is registered with JrBeanManagerImpl.
 */
public class InterceptionModelInitializerCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("init").insertBefore(
        "manager.getInterceptorModelRegistry().remove(annotatedType.slim());");
    ctClass.getDeclaredMethod("init").insertAfter("Object m = manager.getInterceptorModelRegistry().get(annotatedType.slim());"
        + " if (m != null) ((JrBeanManagerImpl) manager).registerInterceptorModel(annotatedType.slim(), (InterceptionModel) m);");
  }
}
