/*
 * Makes WebLogic's BasicBeanDeploymentArchive a JrBeanDeploymentArchive. At construction it takes
 * the companion entered by the preceding WebModuleInjectionArchiveCBP archive and exits that
 * monitor. jrGetChanges reports new class names from a companion rescan, reloaded bean classes and
 * a beans.xml change. New names go into jrNew, which getBeanClasses adds to its result from then
 * on, and jrChangesApplied resets the companion afterwards.
 */
package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WebLogic's BasicBeanDeploymentArchive to JrBeanDeploymentArchive through the companion its
 * archive entered.
 */
public class BasicBeanDeploymentArchiveCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    String comp = "org.zeroturnaround.jrebel.weld2.weblogic.JrInjectionArchiveCompanion";
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    ctClass.addField(CtField.make("private " + comp + " jrCompanion;", ctClass));
    // Only grows; a name found by a rescan stays part of the archive.
    ctClass.addField(CtField.make("private final java.util.Set jrNew;", ctClass), "new java.util.HashSet()");
    // Adds jrNew to a copy, so the set returned by the original method is never modified.
    ctClass.getDeclaredMethod("getBeanClasses").insertAfter(
        "if (!jrNew.isEmpty()) { $_ = new java.util.HashSet($_); $_.addAll(jrNew); }");
    CtConstructor[] cs = ctClass.getDeclaredConstructors();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i].callsSuper()) {
        // With the second argument true, the code runs even if the constructor throws. Exiting the
        // monitor keeps a later archive from picking up the same companion.
        cs[i].insertAfter("if (" + comp + ".isMonitorActive()) { jrCompanion = " + comp + ".getCompanion(); jrCompanion.exitMonitor(); }", true);
      }
    }
    // The snapshot in names is taken through getBeanClasses before jrNew grows, so removeAll keeps
    // only new names, and the reload loop covers only names known before this poll. For example,
    // names {A} and a rescan finding {A, B} adds B to jrNew and added, while only A is checked for
    // reload. Classes load through the context loader without initialization, and names that fail
    // to load are skipped. Without a companion, only the reload check runs.
    ctClass.addMethod(CtNewMethod.make(
        "public BeanDeploymentArchiveChanges jrGetChanges() {"
        + "  java.util.Collection names = new java.util.HashSet(getBeanClasses());"
        + "  java.util.Set added = new java.util.HashSet();"
        + "  java.util.Set dirty = new java.util.HashSet();"
        + "  ClassLoader l = Thread.currentThread().getContextClassLoader();"
        + "  if (jrCompanion != null && jrCompanion.isRescanNeeded()) {"
        + "    java.util.List found = new java.util.ArrayList(); jrCompanion.addNewClasses(found);"
        + "    found.removeAll(names); jrNew.addAll(found);"
        + "    for (int i = 0; i < found.size(); i++) { try { added.add(Class.forName((String) found.get(i), false, l)); } catch (Throwable t) { } }"
        + "  }"
        + "  java.util.Iterator it = names.iterator();"
        + "  while (it.hasNext()) {"
        + "    try { Class c = Class.forName((String) it.next(), false, l);"
        + "      if (org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(c)) dirty.add(c); } catch (Throwable t) { }"
        + "  }"
        + "  boolean x = jrCompanion != null && jrCompanion.getBeansXMLMonitor().hasChanged();"
        + "  if (added.isEmpty() && dirty.isEmpty() && !x) return null;"
        + "  return new BeanDeploymentArchiveChanges($0, added, dirty, getBeansXml(), getBeansXml());"
        + "}", ctClass));
    // Clears the companion's rescan state and its beans.xml monitor; jrNew keeps its names.
    ctClass.addMethod(CtNewMethod.make("public void jrChangesApplied() {"
        + "  if (jrCompanion != null) { jrCompanion.reset(); jrCompanion.getBeansXMLMonitor().reset(); }"
        + "}", ctClass));
  }
}
