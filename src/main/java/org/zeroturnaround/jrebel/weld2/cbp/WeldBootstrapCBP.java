package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldBootstrap.getManager to Weld2Reloader: once the container runs, asking the bootstrap
 * for an archive's manager is an access point that first applies pending class and beans.xml changes.
 */
public class WeldBootstrapCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Smallest hook: integrators fetch managers here at runtime (not only through BeanManagerImpl).
    ctClass.getMethod("getManager",
        "(Lorg/jboss/weld/bootstrap/spi/BeanDeploymentArchive;)Lorg/jboss/weld/manager/BeanManagerImpl;").insertAfter(
        "if (weldRuntime != null && $_ != null) {" +
        "  Weld2Reloader.reloadIfChanged($_);" +
        "}");
  }
}
