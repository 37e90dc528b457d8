/*
 * Adds one method, jrDeployProducers, to AbstractBeanDeployer as it loads; Weld2Reloader calls it
 * by name on each deployment's BeanDeployer after a pass, passing the beans just reloaded.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins AbstractBeanDeployer to Weld2Reloader: jrDeployProducers(reloaded) adds the producers that
 * the manager's reloaded class beans now declare.
 */
public class AbstractBeanDeployerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    String producer = "org.jboss.weld.bean.AbstractProducerBean";
    // With an empty collection it returns at once. Otherwise it rebuilds observers, producers and
    // disposers for each reloaded bean, which must be an AbstractClassBean, and records the Java
    // member of every existing producer bean; each producer then in the environment is initialized
    // and added only if its member is new. Example: a reloaded Foo declaring producers a (already
    // deployed) and b gets only b added.
    ctClass.addMethod(CtNewMethod.make("public void jrDeployProducers(java.util.Collection reloaded) {"
        + " if (reloaded.isEmpty()) return; getEnvironment().cleanup(); java.util.Set has = new java.util.HashSet(); java.util.Iterator it = manager.getBeans().iterator();"
        + " while (it.hasNext()) { Object o = it.next();"
        + "  if (reloaded.contains(o)) createObserversProducersDisposers((org.jboss.weld.bean.AbstractClassBean) o);"
        + "  if (o instanceof " + producer + ") has.add(((" + producer + ") o).getAnnotated().getJavaMember()); }"
        + " it = getEnvironment().getBeans().iterator();"
        + " while (it.hasNext()) { " + producer + " b = (" + producer + ") it.next();"
        + "  if (has.add(b.getAnnotated().getJavaMember())) { b.initialize(getEnvironment()); b.initializeAfterBeanDiscovery(); manager.addBean(b); } } }", ctClass));
  }
}
