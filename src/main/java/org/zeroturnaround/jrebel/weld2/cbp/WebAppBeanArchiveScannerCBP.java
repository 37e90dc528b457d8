/*
 * Post-processes the result of the no-argument scan(). The returned collection is filtered, with
 * each entry's path read by reflectively calling getBeanArchiveRef on the ScanResult type.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WebAppBeanArchiveScanner.scan() to WebAppBeanArchiveScannerUtil: results that rebel.xml
 * maps to other scanned archives are dropped.
 */
public class WebAppBeanArchiveScannerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod scan = ctClass.getDeclaredMethod("scan", new CtClass[0]);
    // ScanResult is looked up through the scanner's own class loader, without initializing it. If
    // loading, lookup or filtering throws, the error is logged and scan returns its unfiltered
    // result. A successful filter returns a new ArrayList.
    scan.insertAfter(
        "try {" +
        "  Class rc = Class.forName(\"org.jboss.weld.environment.deployment.discovery.BeanArchiveScanner$ScanResult\", false, org.jboss.weld.environment.servlet.deployment.WebAppBeanArchiveScanner.class.getClassLoader());" +
        "  java.lang.reflect.Method m = rc.getMethod(\"getBeanArchiveRef\", new Class[0]);" +
        "  $_ = new java.util.ArrayList(org.jboss.weld.WebAppBeanArchiveScannerUtil.retainRebelPaths($_, m));" +
        "} catch (Exception e) {" +
        "  org.zeroturnaround.javarebel.LoggerFactory.getLogger(\"Weld2\").errorEcho(e);" +
        "}");
  }
}
