/*
 * In URLScanner.scan, replaces each call to a FileSystemURLHandler's handle. The scanned path is
 * looked up in its rebel.xml mapping, and the handler is called on each mapped directory instead,
 * or on the original path when none is found.
 */
package org.zeroturnaround.jrebel.weld2.se.cbp;

import javassist.ClassPool;
import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins the Weld 2.1.2 SE URLScanner to rebel.xml: an archive path is handled as the directories
 * it is mapped to.
 */
public class URLScannerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("scan").instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        // Matched by class-name suffix, so any class whose name ends in FileSystemURLHandler
        // qualifies.
        if (m.getClassName().endsWith("FileSystemURLHandler") && m.getMethodName().equals("handle")) {
          // Mapped paths that are not directories, or that equal the scanned file, are dropped.
          // For example, a jar mapped to itself plus one classes directory gives a single handle
          // call on that directory, made on the same handler object ($0).
          m.replace(
              "java.io.File jrFile = new java.io.File($1);" +
              "java.util.List jrDirs = new java.util.ArrayList();" +
              "java.util.Iterator it = org.jboss.weld.WebAppBeanArchiveScannerUtil.getRebelPaths(jrFile).iterator();" +
              "while (it.hasNext()) {" +
              "  java.io.File d = (java.io.File) it.next();" +
              "  if (d.isDirectory() && !d.equals(jrFile)) { jrDirs.add(d.getPath()); }" +
              "}" +
              "if (jrDirs.isEmpty()) { $proceed($$); }" +
              "for (int i = 0; i < jrDirs.size(); i++) { $0.handle((String) jrDirs.get(i)); }");
        }
      }
    });
  }
}
