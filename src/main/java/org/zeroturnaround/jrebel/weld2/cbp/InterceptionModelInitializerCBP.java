package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Drops the type's old interception model before init(), which stores one only when there are
 * interceptors, and registers the new one with JrBeanManagerImpl.
 */
public class InterceptionModelInitializerCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("init").insertBefore(
        "manager.getInterceptorModelRegistry().remove(annotatedType.slim());");
    ctClass.getDeclaredMethod("init").insertAfter("Object m = manager.getInterceptorModelRegistry().get(annotatedType.slim());"
        + " if (m != null) ((JrBeanManagerImpl) manager).registerInterceptorModel(annotatedType.slim(), (InterceptionModel) m);");
  }
}
