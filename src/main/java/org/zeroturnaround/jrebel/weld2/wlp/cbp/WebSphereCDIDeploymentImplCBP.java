package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WebSphere's WebSphereCDIDeploymentImpl to Weld2Reloader: each bean manager it hands out first runs
 * reloadIfChanged, so application code sees the reloaded beans.
 */
public class WebSphereCDIDeploymentImplCBP extends JavassistClassBytecodeProcessor {

  static final String BM = " javax.enterprise.inject.spi.BeanManager org.jboss.weld.manager.BeanManagerImpl org.jboss.weld.manager.api.WeldManager ";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      if (!Modifier.isAbstract(ms[i].getModifiers()) && BM.indexOf(" " + ms[i].getReturnType().getName() + " ") >= 0) {
        ms[i].insertAfter("if ($_ instanceof org.jboss.weld.manager.BeanManagerImpl)"
            + " org.zeroturnaround.jrebel.weld2.Weld2Reloader.reloadIfChanged((org.jboss.weld.manager.BeanManagerImpl) $_);");
      }
    }
  }
}
