/*
 * Makes the loaded archive class a JrBeanDeploymentArchive by adding three fields, jrScan through
 * addScan, and two methods. jrGetChanges compares a fresh scan with jrKnown, which
 * jrChangesApplied sets. Unknown names become added classes, and known classes that the reloader
 * redefines become dirty. A changed monitored beans.xml also counts as a change. jrChangesApplied
 * must run before jrGetChanges can report any class, and again after each change set is applied.
 */
package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;

/**
 * Liberty's BeanDeploymentArchiveImpl as JrBeanDeploymentArchive: dirty classes, beans.xml, and new
 * classes found by jrScan.
 */
public class WlpBeanDeploymentArchiveImplCBP extends AbstractClassicCDIArchiveCBP {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    ctClass.addField(CtField.make("private final BeansXmlMonitor jrMonitor;", ctClass), "new BeansXmlMonitor()");
    ctClass.addField(CtField.make("private java.util.Set jrKnown;", ctClass));
    ctClass.addField(CtField.make("private final java.util.Set jrNew;", ctClass), "new java.util.HashSet()");
    addScan(ctClass);
    // Copies the set before adding, so the set the method built is not modified; with no new
    // names, that set is returned unchanged.
    ctClass.getDeclaredMethod("getBeanClasses").insertAfter(
        "if (!jrNew.isEmpty()) { $_ = new java.util.HashSet($_); $_.addAll(jrNew); }");
    // Example: the scan gives {p.A, p.N} and jrKnown is {p.A}, so p.N is added and recorded in
    // jrNew, and p.A is dirty only if checkAndReload redefined it. A name that fails to load is
    // skipped, and null means no change.
    ctClass.addMethod(CtNewMethod.make(
        "public BeanDeploymentArchiveChanges jrGetChanges() {"
        + " BeansXml x = getBeansXml();"
        + " java.util.Set s = jrScan(getBeanClasses()), d = new java.util.HashSet(), a = new java.util.HashSet();"
        + " for (java.util.Iterator i = s.iterator(); i.hasNext();) { String n = (String) i.next();"
        + " try { Class c = Class.forName(n, false, Thread.currentThread().getContextClassLoader());"
        + "   if (!jrKnown.contains(n)) { a.add(c); jrNew.add(n); }"
        + "   else if (org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(c)) d.add(c); } catch (Throwable t) { } }"
        + " if (d.isEmpty() && a.isEmpty() && !jrMonitor.hasChanged()) return null;"
        + " return new BeanDeploymentArchiveChanges($0, a, d, x, x);"
        + "}", ctClass));
    // With no beans.xml or no URL, nothing is monitored, so later edits go unseen.
    ctClass.addMethod(CtNewMethod.make(
        "public void jrChangesApplied() { jrKnown = jrScan(getBeanClasses()); BeansXml x = getBeansXml();"
        + " if (x != null && x.getUrl() != null) jrMonitor.addMonitoredResources(java.util.Collections.singleton(x.getUrl())); }", ctClass));
  }
}
