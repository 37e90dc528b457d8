package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WildFly's WeldClassFileServices to Weld2Reloader: the index survives boot, and classes
 * missing from it yield null, so Weld uses reflection.
 */
public class WeldClassFileServicesCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("cleanupAfterBoot").setBody("{ }");
    ctClass.getDeclaredMethod("getClassFileInfo").addCatch("{ return null; }", cp.get("java.lang.RuntimeException"));
  }
}
