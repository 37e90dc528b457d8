package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WildFly's WeldAnnotationDiscovery to Weld2Reloader: the Jandex index is kept after boot,
 * so classes deployed later by reloadIfChanged can still be asked about annotations.
 */
public class WeldAnnotationDiscoveryCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("{ }");
  }
}
