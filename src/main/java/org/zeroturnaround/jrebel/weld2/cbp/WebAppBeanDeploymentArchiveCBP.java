/*
 * Turns the servlet bean archive into one that can rescan itself. Its constructor is rewritten to
 * record the scanned directories and the parsed beans.xml resources, keep the servlet context and
 * bootstrap, and register for class reload events. Reloaded classes of the archive are collected
 * as dirty. jrGetChanges reports new and dirty classes and any new beans.xml, and jrChangesApplied
 * then resets that state.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins the Weld 2.1.2 servlet WebAppBeanDeploymentArchive to JrBeanDeploymentArchive: its
 * directories, beans.xml and dirty classes.
 */
public class WebAppBeanDeploymentArchiveCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    ctClass.addInterface(cp.get("org.zeroturnaround.javarebel.ClassEventListener"));
    // The modifiers become exactly PRIVATE, which drops final so that jrGetChanges can assign a
    // newly parsed beansXml.
    ctClass.getDeclaredField("beansXml").setModifiers(Modifier.PRIVATE);
    ctClass.addField(CtField.make("private BdaClasspathManager jrCpm = new BdaClasspathManager();", ctClass));
    ctClass.addField(CtField.make("private BeansXmlMonitor jrMonitor = new BeansXmlMonitor();", ctClass));
    ctClass.addField(CtField.make("private java.util.List jrDirs = new java.util.ArrayList();", ctClass));
    // Written by onClassEvent and copied or cleared by jrGetChanges and jrChangesApplied, hence
    // the synchronized wrapper.
    ctClass.addField(CtField.make("private java.util.Set jrDirty = java.util.Collections.synchronizedSet(new java.util.HashSet());", ctClass));
    ctClass.addField(CtField.make("private javax.servlet.ServletContext jrContext;", ctClass));
    ctClass.addField(CtField.make("private org.jboss.weld.bootstrap.api.Bootstrap jrBootstrap;", ctClass));

    // Only the first constructor is edited, and only the call sites inside it are replaced, not
    // the methods they call.
    ctClass.getConstructors()[0].instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        if (m.getMethodName().equals("scanDirectories")) {
          // Null entries are skipped. Each other directory is recorded before the original
          // scanDirectories proceeds with the same arguments.
          m.replace("for (int i = 0; i < $1.length; i++) { if ($1[i] != null) { jrCpm.addDir($1[i]); jrDirs.add($1[i]); } } $proceed($$);");
        } else if (m.getMethodName().equals("parse")) {
          // The resources parsed at construction are handed to the monitor, so a later edit to any
          // of them is detected.
          m.replace("jrMonitor.addMonitoredResources(new java.util.HashSet((java.util.Collection) $1)); $_ = $proceed($$);");
        }
      }
    });
    // This runs at the end of the constructor, taking its first two arguments as the servlet
    // context and the bootstrap.
    ctClass.getConstructors()[0].insertAfter(
        "jrContext = $1; jrBootstrap = $2; org.zeroturnaround.javarebel.ReloaderFactory.getInstance().addClassReloadListener(this);");

    // Only classes whose names are in this archive's classes set are marked dirty, whatever the
    // event type.
    ctClass.addMethod(CtNewMethod.make(
        "public void onClassEvent(int type, Class c) { if (classes.contains(c.getName())) { jrDirty.add(c); } }", ctClass));
    ctClass.addMethod(CtNewMethod.make("public int priority() { return 0; }", ctClass));
    // When directories or beans.xml changed, it scans META-INF/beans.xml resources, the recorded
    // directories and WEB-INF/beans.xml if present. It reparses only when the monitor saw a
    // change. Already known names are removed, so only new classes are loaded, uninitialized, and
    // added. Every known class is then checked for reload. Returns null when nothing changed.
    ctClass.addMethod(CtNewMethod.make(
        "public BeanDeploymentArchiveChanges jrGetChanges() {" +
        "  ClassLoader loader = getClass().getClassLoader();" +
        "  java.util.Set newClasses = new java.util.HashSet();" +
        "  BeansXml old = beansXml;" +
        "  if (jrCpm.needsRescan() || jrMonitor.hasChanged()) {" +
        "    java.util.Set names = new java.util.HashSet(); java.util.Set urls = new java.util.HashSet();" +
        "    java.net.URL webXml = jrContext.getResource(\"/WEB-INF/beans.xml\");" +
        "    if (webXml != null) { urls.add(webXml); }" +
        "    org.jboss.weld.environment.servlet.deployment.URLScanner s = createScanner(jrContext);" +
        "    s.scanResources(new String[] { \"META-INF/beans.xml\" }, names, urls);" +
        "    s.scanDirectories((java.io.File[]) jrDirs.toArray(new java.io.File[0]), names, urls);" +
        "    if (jrMonitor.hasChanged()) { beansXml = jrBootstrap.parse(urls, true); }" +
        "    names.removeAll(classes);" +
        "    java.util.Iterator it = names.iterator();" +
        "    while (it.hasNext()) { String n = (String) it.next(); classes.add(n); newClasses.add(Class.forName(n, false, loader)); }" +
        "  }" +
        "  java.util.Iterator ci = classes.iterator();" +
        "  while (ci.hasNext()) { org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(Class.forName((String) ci.next(), false, loader)); }" +
        "  java.util.Set dirty = new java.util.HashSet(java.util.Arrays.asList(jrDirty.toArray()));" +
        "  BeanDeploymentArchiveChanges ch = new BeanDeploymentArchiveChanges(this, newClasses, dirty, beansXml, old);" +
        "  if (ch.isEmpty()) { return null; } return ch;" +
        "}", ctClass));
    // Call this after the returned changes are applied, so the next jrGetChanges reports only
    // later events.
    ctClass.addMethod(CtNewMethod.make(
        "public void jrChangesApplied() { jrDirty.clear(); jrCpm.reset(); jrMonitor.reset(); }", ctClass));
  }
}
