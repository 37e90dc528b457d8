/*
 * Adds code after each non-abstract declared method whose return type's name is listed in BM, so
 * that a BeanManagerImpl result is passed to Weld2Reloader.reloadIfChanged.
 */
package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Liberty's CDIContainerImpl: each bean manager it hands out first runs Weld2Reloader.reloadIfChanged. */
public class CDIContainerImplCBP extends JavassistClassBytecodeProcessor {

  static final String BM = " javax.enterprise.inject.spi.BeanManager BeanManagerImpl WeldManager ";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      // Spaces on both sides mean only whole listed names match, not fragments such as Manager.
      if (!Modifier.isAbstract(ms[i].getModifiers()) && BM.indexOf(" " + ms[i].getReturnType().getName() + " ") >= 0) {
        // This runs only when the method returns normally; $_ is the result, and null fails the
        // instanceof test.
        ms[i].insertAfter("if ($_ instanceof BeanManagerImpl) Weld2Reloader.reloadIfChanged((BeanManagerImpl) $_);");
      }
    }
  }
}
