package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanDeployerEnvironment to the reloader: jrForgetClass(Class) drops a class's veto and
 * class beans so it can be deployed again.
 */
public class BeanDeployerEnvironmentCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make(
        "public void jrForgetClass(java.lang.Class c) {" +
        "  vetoedClasses.remove(c);" +
        "  java.util.Set old = classBeanMap.get(c);" +
        "  if (old != null) { beans.removeAll(old); old.clear(); }" +
        "}", ctClass));
  }
}
