/*
 * Adds lazily created reload state to the Weld SE archive. jrInitUtil builds the util once from
 * the archive's id, bean classes, beans.xml and a discovery strategy. Until then, jrGetChanges
 * returns null, jrChangesApplied does nothing and getBeansXml behaves as before. merge gives the
 * merged archive the first part strategy it finds.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldBeanDeploymentArchive to JrWeldBeanDeploymentArchive and JrBeanDeploymentArchive
 * through its WeldBeanDeploymentArchiveUtil.
 */
public class WeldBeanDeploymentArchiveCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.environment.deployment.JrWeldBeanDeploymentArchive"));
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    // Volatile, so unsynchronized readers see the util published by the synchronized jrInitUtil.
    ctClass.addField(CtField.make("private volatile org.jboss.weld.WeldBeanDeploymentArchiveUtil jrUtil;", ctClass));
    ctClass.addField(CtField.make("private volatile org.jboss.weld.environment.deployment.JrDiscoveryStrategy jrStrategy;", ctClass));
    // Later calls, or a null strategy, leave the state unchanged, so the first non-null strategy
    // wins.
    ctClass.addMethod(CtNewMethod.make(
        "public synchronized void jrInitUtil(org.jboss.weld.environment.deployment.JrDiscoveryStrategy s) {" +
        "  if (jrUtil == null && s != null) {" +
        "    jrStrategy = s;" +
        "    jrUtil = new org.jboss.weld.WeldBeanDeploymentArchiveUtil(getId(), s, beanClasses, beansXml);" +
        "  }" +
        "}", ctClass));
    // The field is read once into a local. New classes are reported only after a rescan, and the
    // old beans.xml only if it changed. Example: one dirty class and no xml or classpath change
    // gives no rescan, empty new classes, that dirty set and a null old beans.xml. An empty result
    // returns null.
    ctClass.addMethod(CtNewMethod.make(
        "public BeanDeploymentArchiveChanges jrGetChanges() {" +
        "  org.jboss.weld.WeldBeanDeploymentArchiveUtil u = jrUtil;" +
        "  if (u == null) { return null; }" +
        "  boolean xmlChanged = u.getBeansXmlMonitor().hasChanged();" +
        "  boolean rescan = xmlChanged || u.getBdaClasspathManager().needsRescan();" +
        "  if (rescan) { u.rescan(); }" +
        "  BeanDeploymentArchiveChanges c = u.getChanges($0);" +
        "  c = new BeanDeploymentArchiveChanges($0, rescan ? c.getNewClasses() : java.util.Collections.emptySet(), c.getDirtyClasses(), c.getBeansXml(), xmlChanged ? c.getOldBeansXml() : null);" +
        "  return c.isEmpty() ? null : c;" +
        "}", ctClass));
    // Resets the dirty classes and both monitors once the caller has applied the changes.
    ctClass.addMethod(CtNewMethod.make(
        "public void jrChangesApplied() {" +
        "  org.jboss.weld.WeldBeanDeploymentArchiveUtil u = jrUtil;" +
        "  if (u == null) { return; }" +
        "  u.clearDirty(); u.getBdaClasspathManager().reset(); u.getBeansXmlMonitor().reset();" +
        "}", ctClass));
    // Once the util exists, its beans.xml is returned instead of the original field.
    ctClass.getDeclaredMethod("getBeansXml").insertBefore("if (jrUtil != null) { return jrUtil.getBeansXml(); }");
    // Weld SE without isolation: a merged archive takes its parts' strategy.
    ctClass.getDeclaredMethod("merge").insertAfter(
        "java.util.Iterator it = $2.iterator();" +
        "while (it.hasNext()) {" +
        "  Object a = it.next();" +
        "  if (a instanceof org.jboss.weld.environment.deployment.WeldBeanDeploymentArchive" +
        "      && ((org.jboss.weld.environment.deployment.WeldBeanDeploymentArchive) a).jrStrategy != null) {" +
        "    $_.jrInitUtil(((org.jboss.weld.environment.deployment.WeldBeanDeploymentArchive) a).jrStrategy);" +
        "    break;" +
        "  }" +
        "}");
  }
}
