package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WildFly's WeldAnnotationDiscovery to Weld2Reloader: the Jandex index is kept after boot
 * for classes deployed later.
 */
public class WeldAnnotationDiscoveryCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("{ }");
  }
}
