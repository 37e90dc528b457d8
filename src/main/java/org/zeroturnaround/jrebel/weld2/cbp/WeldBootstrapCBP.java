package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldBootstrap.getManager to Weld2Reloader: at runtime, fetching a manager first applies
 * pending class and beans.xml changes.
 */
public class WeldBootstrapCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Integrators fetch managers here, not only through BeanManagerImpl.
    ctClass.getMethod("getManager",
        "(Lorg/jboss/weld/bootstrap/spi/BeanDeploymentArchive;)Lorg/jboss/weld/manager/BeanManagerImpl;").insertAfter(
        "if (weldRuntime != null && $_ != null) {" +
        "  Weld2Reloader.reloadIfChanged($_);" +
        "}");
  }
}
