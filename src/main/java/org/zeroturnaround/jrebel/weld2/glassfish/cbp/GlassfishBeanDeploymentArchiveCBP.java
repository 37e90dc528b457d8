/*
 * Rewrites GlassFish's archive class at load time so Weld2Reloader can ask it what changed.
 * jrGetChanges checks each bean class with the JRebel reloader and asks the beans.xml monitor, and
 * returns null when neither reports a change. After the changes are applied, jrChangesApplied
 * clears itMap and resets the monitor, so the next poll starts from the current state.
 */
package org.zeroturnaround.jrebel.weld2.glassfish.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins GlassFish's BeanDeploymentArchiveImpl to JrBeanDeploymentArchive: reports dirty classes,
 * watches beans.xml and drops cached injection targets.
 */
public class GlassfishBeanDeploymentArchiveCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    // jrMonitor stays null until jrGetChanges first runs with beansXmlURLs set; while those URLs
    // are null, only class reloads count as changes.
    ctClass.addField(CtField.make("private BeansXmlMonitor jrMonitor;", ctClass));
    // The loop walks an ArrayList copy of beanClasses, not the live set. The result has an empty
    // added set and passes the same BeansXml as both old and new values.
    ctClass.addMethod(CtNewMethod.make(
        "public BeanDeploymentArchiveChanges jrGetChanges() {"
        + "  if (jrMonitor == null && beansXmlURLs != null)"
        + "    jrMonitor = BeansXmlMonitor.create(new java.util.HashSet(beansXmlURLs));"
        + "  java.util.Set dirty = new java.util.HashSet();"
        + "  java.util.Iterator it = new java.util.ArrayList(beanClasses).iterator();"
        + "  while (it.hasNext()) {"
        + "    Class c = (Class) it.next();"
        + "    if (org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(c)) dirty.add(c);"
        + "  }"
        + "  if (dirty.isEmpty() && (jrMonitor == null || !jrMonitor.hasChanged())) return null;"
        + "  BeansXml x = getBeansXml();"
        + "  return new BeanDeploymentArchiveChanges($0, new java.util.HashSet(), dirty, x, x);"
        + "}", ctClass));
    // Resetting the monitor here stops it from reporting the same beans.xml change on every later
    // poll.
    ctClass.addMethod(CtNewMethod.make(
        "public void jrChangesApplied() { itMap.clear(); if (jrMonitor != null) jrMonitor.reset(); }", ctClass));
  }
}
