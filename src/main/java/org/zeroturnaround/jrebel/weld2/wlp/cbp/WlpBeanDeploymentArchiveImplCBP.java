package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins Liberty's BeanDeploymentArchiveImpl to JrBeanDeploymentArchive through the Weld SPI:
 * redefined bean classes are dirty and the beans.xml URL is watched by a BeansXmlMonitor.
 */
public class WlpBeanDeploymentArchiveImplCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanDeploymentArchive"));
    ctClass.addField(CtField.make("private org.jboss.weld.bootstrap.BeansXmlMonitor jrMonitor;", ctClass));
    ctClass.addMethod(CtNewMethod.make(
        "public org.jboss.weld.bootstrap.BeanDeploymentArchiveChanges jrGetChanges() {"
        + "  org.jboss.weld.bootstrap.spi.BeansXml x = getBeansXml();"
        + "  if (jrMonitor == null) jrMonitor = x == null || x.getUrl() == null ? org.jboss.weld.bootstrap.BeansXmlMonitor.EMPTY_MONITOR"
        + "    : org.jboss.weld.bootstrap.BeansXmlMonitor.create(java.util.Collections.singleton(x.getUrl()));"
        + "  java.util.Set dirty = new java.util.HashSet();"
        + "  ClassLoader l = Thread.currentThread().getContextClassLoader();"
        + "  java.util.Iterator it = new java.util.ArrayList(getBeanClasses()).iterator();"
        + "  while (it.hasNext()) {"
        + "    try { Class c = Class.forName((String) it.next(), false, l);"
        + "      if (org.zeroturnaround.javarebel.ReloaderFactory.getInstance().checkAndReload(c)) dirty.add(c); } catch (Throwable t) { }"
        + "  }"
        + "  if (dirty.isEmpty() && !jrMonitor.hasChanged()) return null;"
        + "  return new org.jboss.weld.bootstrap.BeanDeploymentArchiveChanges($0, new java.util.HashSet(), dirty, x, x);"
        + "}", ctClass));
    ctClass.addMethod(CtNewMethod.make(
        "public void jrChangesApplied() { if (jrMonitor != null) jrMonitor.reset(); }", ctClass));
  }
}
