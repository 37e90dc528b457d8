/*
 * Adds two private static helpers, jrList and jrScan. It then wraps each non-abstract declared
 * method with "Class" in its name that returns a Set or Collection, so the result passes through
 * jrScan and gains the class names found on disk. addScan is public so
 * JbossBeanDeploymentArchiveCBP can add the same helpers; subclasses apply the wrapping to other
 * WebSphere classes.
 */
package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** WebSphere archives: class-name sets also hold the classes in the dir of their first class and its rebel.xml dirs. */
public class AbstractClassicCDIArchiveCBP extends JavassistClassBytecodeProcessor {

  public static void addScan(CtClass c) throws Exception {
    // jrList walks d recursively and adds a dotted name for each .class file, building the prefix
    // from directory names; d/com/x/A.class gives "com.x.A". A directory for which listFiles
    // returns null is skipped.
    c.addMethod(CtNewMethod.make("private static void jrList(java.io.File d, String p, java.util.Set s) {"
        + " java.io.File[] f = d.listFiles();"
        + " for (int i = 0; f != null && i < f.length; i++) { String n = f[i].getName();"
        + " if (f[i].isDirectory()) jrList(f[i], p + n + \".\", s); else if (n.endsWith(\".class\")) s.add(p + n.substring(0, n.length() - \".class\".length())); } }", c));
    // jrScan keeps the input names first, in order, in a LinkedHashSet. It resolves the first
    // name's class file through the context class loader and strips the name's path to get the
    // root directory; com.x.A at /app/classes/com/x/A.class gives /app/classes. It then lists that
    // root and its rebel.xml paths. Any exception, such as empty input, a missing resource or a
    // non-file URI, leaves just the input copy.
    c.addMethod(CtNewMethod.make("private static java.util.Set jrScan(java.util.Collection c) {"
        + " java.util.Set s = new java.util.LinkedHashSet(c);"
        + " try { String n = ((String) c.iterator().next()).replace('.', '/') + \".class\";"
        + " String f = new java.io.File(Thread.currentThread().getContextClassLoader().getResource(n).toURI()).getPath();"
        + " java.io.File d = new java.io.File(f.substring(0, f.length() - n.length()));"
        + " java.util.List l = org.jboss.weld.WebAppBeanArchiveScannerUtil.getRebelPaths(d); l.add(d);"
        + " for (int i = 0; i < l.size(); i++) jrList((java.io.File) l.get(i), \"\", s); } catch (Exception e) { }"
        + " return s; }", c));
  }

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod[] ms = ctClass.getDeclaredMethods();
    // The method list is read before addScan runs, so only the class's own methods are candidates
    // for wrapping.
    addScan(ctClass);
    for (int i = 0; i < ms.length; i++) {
      String r = ms[i].getReturnType().getName();
      if (!Modifier.isAbstract(ms[i].getModifiers()) && ms[i].getName().indexOf("Class") >= 0
          && (r.equals("java.util.Set") || r.equals("java.util.Collection"))) {
        // The result is replaced by a new set, and a null result passes through unchanged.
        ms[i].insertAfter("if ($_ != null) $_ = jrScan($_);");
      }
    }
  }
}
