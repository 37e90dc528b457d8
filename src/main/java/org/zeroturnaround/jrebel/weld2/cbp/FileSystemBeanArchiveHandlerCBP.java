/*
 * Patches the file-system bean archive handler so that, after it handles a non-directory path,
 * each directory that rebel.xml maps to is handled too, and the class names found there are merged
 * into the returned builder.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins FileSystemBeanArchiveHandler.handle(String) to rebel.xml: the directories an archive is
 * mapped to are handled too.
 */
public class FileSystemBeanArchiveHandlerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod handle = ctClass.getDeclaredMethod("handle", new CtClass[] { cp.get("java.lang.String") });
    // insertAfter runs on normal return with $_ as the built result. Nothing is added when that
    // result is null or the path is itself a directory. Mapped entries that are not directories,
    // or equal the original file, are skipped, so handle never recurses on its own path.
    handle.insertAfter(
        "java.io.File jrFile = new java.io.File($1);" +
        "if ($_ != null && !jrFile.isDirectory()) {" +
        "  java.util.Iterator it = org.jboss.weld.WebAppBeanArchiveScannerUtil.getRebelPaths(jrFile).iterator();" +
        "  while (it.hasNext()) {" +
        "    java.io.File dir = (java.io.File) it.next();" +
        "    if (dir.isDirectory() && !dir.equals(jrFile)) {" +
        "      org.jboss.weld.environment.deployment.discovery.BeanArchiveBuilder b = $0.handle(dir.getPath());" +
        "      if (b != null) {" +
        "        java.util.Iterator ci = b.getClasses().iterator();" +
        "        while (ci.hasNext()) { $_.addClass((String) ci.next()); }" +
        "      }" +
        "    }" +
        "  }" +
        "}");
  }
}
