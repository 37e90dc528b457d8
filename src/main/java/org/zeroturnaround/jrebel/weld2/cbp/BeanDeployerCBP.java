/*
 * Works on two classes: for BeanDeployer it adds jrDeployClasses, and for any other class given it
 * prefixes four methods so that after start they run the superclass version instead of their own.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanDeployer to Weld2Reloader: jrDeployClasses() finishes deploying classes added after
 * start; ConcurrentBeanDeployer goes serial then.
 */
public class BeanDeployerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    if (ctClass.getName().equals("org.jboss.weld.bootstrap.BeanDeployer")) {
      ctClass.addMethod(CtNewMethod.make(
          "public void jrDeployClasses() {" +
          "  registerAnnotatedTypes();" +
          "  createClassBeans(); processClassBeanAttributes(); createProducersAndObservers();" +
          "  processProducerAttributes(); createNewBeans(); deploySpecialized(); deploy();" +
          "}", ctClass));
      return;
    }
    String started = "org.jboss.weld.Container.instance(getManager()).getState() == org.jboss.weld.ContainerState.INITIALIZED";
    String[] names = { "addClasses", "createClassBeans", "createProducersAndObservers", "doAfterBeanDiscovery" };
    for (int i = 0; i < names.length; i++) {
      CtMethod m = ctClass.getDeclaredMethod(names[i]);
      String call = "super." + names[i] + "($$)";
      // Example: for addClasses, which returns a value, the prefix reads if (started) { return
      // super.addClasses($$); }, while the other three are void and get super.name($$); return;.
      // So index 0 of names must stay the method with a return value.
      m.insertBefore("if (" + started + ") { " + (i == 0 ? "return " + call + ";" : call + "; return;") + " }");
    }
  }
}
