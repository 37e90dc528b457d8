/*
 * Makes WildFly's BeanDeploymentArchiveImpl a JrBeanDeploymentArchive with three change sources:
 * class files that appear under its directory, reloaded bean classes, and its beans.xml.
 * BeanArchiveProcessorCBP supplies the directory through jrAddDir, which records the classes
 * already there in jrKnown. jrGetChanges compares later scans against that set, and
 * jrChangesApplied resets the classpath manager and the beans.xml monitor once the result has been
 * applied.
 */
package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.AbstractClassicCDIArchiveCBP;

/**
 * Joins WildFly's BeanDeploymentArchiveImpl to JrBeanDeploymentArchive: dirty classes, class files
 * added under its dirs, and beans.xml.
 */
public class JbossBeanDeploymentArchiveCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    // Public so ExternalBeanArchiveProcessorCBP can set it by reflection.
    ctClass.addField(CtField.make("public boolean jrExternal;", ctClass));
    ctClass.addField(CtField.make("private final BdaClasspathManager jrCpm;", ctClass),
        "new BdaClasspathManager()");
    ctClass.addField(CtField.make("private final BeansXmlMonitor jrMonitor;", ctClass),
        "new BeansXmlMonitor()");
    // Only constructors that call super get the hook. A constructor delegating through this(...)
    // always ends in one of them, so beans.xml is registered once per instance.
    CtConstructor[] cs = ctClass.getDeclaredConstructors();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i].callsSuper()) {
        // A missing beansXml or URL leaves the monitor with nothing to watch.
        cs[i].insertAfter("if (beansXml != null && beansXml.getUrl() != null)"
            + " jrMonitor.addMonitoredResources(java.util.Collections.singleton(beansXml.getUrl()));");
      }
    }
    // jrKnown holds the class names seen under jrDir; it only grows.
    ctClass.addField(CtField.make("private final java.util.Set jrKnown = new java.util.HashSet();", ctClass));
    ctClass.addField(CtField.make("private java.io.File jrDir;", ctClass));
    AbstractClassicCDIArchiveCBP.addScan(ctClass);
    // Every directory passed in goes to jrCpm, but jrDir keeps only the last one, and that is the
    // directory later rescans list.
    ctClass.addMethod(CtNewMethod.make("public void jrAddDir(java.io.File f) {"
        + " if (f != null) { jrCpm.addDir(f); jrDir = f; jrList(f, \"\", jrKnown); } }", ctClass));
    // A rescan happens only when jrCpm asks for one. Names not yet in jrKnown count as added and
    // are also recorded in jrKnown and beanClasses; for example, jrKnown {a.A} and a scan finding
    // {a.A, a.B} gives added {a.B}. Then every bean class name is loaded without initialization
    // and checked for reloads, unless the archive is external; names that fail to load or check
    // are skipped. The result is null when nothing was added or reloaded and beans.xml is
    // unchanged.
    ctClass.addMethod(CtNewMethod.make(
        "public BeanDeploymentArchiveChanges jrGetChanges() {"
        + "  java.util.Set dirty = new java.util.HashSet(); java.util.Set added = new java.util.HashSet();"
        + "  if (jrCpm.needsRescan()) {"
        + "    java.util.Set s = new java.util.HashSet();"
        + "    jrList(jrDir, \"\", s);"
        + "    s.removeAll(jrKnown); jrKnown.addAll(s); beanClasses.addAll(s);"
        + "    java.util.Iterator n = s.iterator(); while (n.hasNext()) added.add(Class.forName((String) n.next(), false, getClassLoader()));"
        + "  }"
        + "  java.util.Iterator it = jrExternal ? java.util.Collections.emptySet().iterator() : new java.util.ArrayList(beanClasses).iterator();"
        + "  while (it.hasNext()) {"
        + "    try {"
        + "      Class c = Class.forName((String) it.next(), false, getClassLoader());"
        + "      if (org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(c)) dirty.add(c);"
        + "    } catch (Throwable t) { }"
        + "  }"
        + "  if (added.isEmpty() && dirty.isEmpty() && !jrMonitor.hasChanged()) return null;"
        + "  return new BeanDeploymentArchiveChanges($0, added, dirty, beansXml, beansXml);"
        + "}", ctClass));
    // jrKnown is not cleared, so the next rescan reports only class files that appear after this
    // point.
    ctClass.addMethod(CtNewMethod.make(
        "public void jrChangesApplied() { jrCpm.reset(); jrMonitor.reset(); }", ctClass));
  }
}
