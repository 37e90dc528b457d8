/*
 * Filters the first set passed to URLScanner.handle(Set, Set, Set) before the method body runs.
 * String's toString is passed as the accessor, so entries are compared as plain strings.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins the Weld 2.1.2 servlet URLScanner to WebAppBeanArchiveScannerUtil: found paths that
 * rebel.xml maps to other found paths are dropped.
 */
public class URLScannerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtClass set = cp.get("java.util.Set");
    CtMethod handle = ctClass.getDeclaredMethod("handle", new CtClass[] { set, set, set });
    // $1 is replaced by a LinkedHashSet copy, which keeps the retained entries in order. On any
    // exception the error is logged and the original set is scanned unchanged.
    handle.insertBefore(
        "try {" +
        "  java.lang.reflect.Method m = String.class.getMethod(\"toString\", new Class[0]);" +
        "  $1 = new java.util.LinkedHashSet(org.jboss.weld.WebAppBeanArchiveScannerUtil.retainRebelPaths($1, m));" +
        "} catch (Exception e) {" +
        "  org.zeroturnaround.javarebel.LoggerFactory.getLogger(\"Weld2\").errorEcho(e);" +
        "}");
  }
}
