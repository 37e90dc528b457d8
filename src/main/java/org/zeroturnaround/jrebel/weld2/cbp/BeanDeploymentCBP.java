package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanDeployment to Weld2Reloader: each new deployment registers with the reloader in its
 * bean manager's services.
 */
public class BeanDeploymentCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtConstructor[] constructors = ctClass.getDeclaredConstructors();
    for (int i = 0; i < constructors.length; i++) {
      // Skip this(...) delegating constructors: each instance registers once.
      if (constructors[i].callsSuper()) {
        constructors[i].insertAfter(
            "Weld2Reloader r = (Weld2Reloader)" +
            "    beanManager.getServices().get(Weld2Reloader.class);" +
            "if (r != null) { r.addBeanDeployment($0); }");
      }
    }
  }
}
