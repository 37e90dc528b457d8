/*
 * Gives each WebLogic injection archive built from a File a companion made from that file's
 * rebel.xml sources, and registers the archive as the companion's rescan callback. Each declared
 * method with "Class" in its name after the first character that returns a List or Collection
 * appends the companion's rebel classes to its result. It also enters the companion's monitor, so
 * the BasicBeanDeploymentArchive built next picks the companion up. Subclasses change only create.
 */
package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WebLogic's WAR archive to a JrInjectionArchiveCompanion made from its rebel.xml, which a
 * class-name getter enters for the BasicBeanDeploymentArchive built next.
 */
public class WebModuleInjectionArchiveCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    String comp = "org.zeroturnaround.jrebel.weld2.weblogic.JrInjectionArchiveCompanion";
    ctClass.addField(CtField.make("private " + comp + " jrCompanion;", ctClass));
    ctClass.addInterface(cp.get("org.zeroturnaround.jrebel.weld2.weblogic.JrBeanRescanCallback"));
    // rescan dereferences jrCompanion directly; the constructor hook registers this archive as the
    // callback only when it has just created the companion.
    ctClass.addMethod(CtNewMethod.make("public java.util.List rescan() {"
        + " java.util.List l = new java.util.ArrayList(); jrCompanion.appendRebelClasses(l); return l; }", ctClass));
    CtConstructor[] cs = ctClass.getDeclaredConstructors();
    for (int i = 0; i < cs.length; i++) {
      CtClass[] ps = cs[i].getParameterTypes();
      // Only the first File parameter of each constructor is used; p counts from 1 to match the
      // $1, $2 parameter names.
      for (int p = 1; p <= ps.length; p++) {
        if ("java.io.File".equals(ps[p - 1].getName())) {
          // create's expression refers to the local s declared here, so any override must keep
          // that name. A null file leaves jrCompanion null, which disables every other hook.
          cs[i].insertAfter("if ($" + p + " != null) {"
              + " org.zeroturnaround.javarebel.RebelSource[] s = org.zeroturnaround.javarebel.RebelXmlIntegrationFactory.getInstance().getRebelClassPathSources($" + p + ");"
              + " jrCompanion = " + create("$" + p) + "; jrCompanion.setRescanCallback($0); }");
          break;
        }
      }
    }
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      String r = ms[i].getReturnType().getName();
      // indexOf > 0 needs "Class" past the first character, so getBeanClasses matches but a name
      // that starts with Class does not.
      if (ms[i].getName().indexOf("Class") > 0 && (r.equals("java.util.List") || r.equals("java.util.Collection"))) {
        // The companion is entered only when it is not already the active one, so repeated getter
        // calls do not enter it twice.
        ms[i].insertAfter("if (jrCompanion != null && $_ != null) { jrCompanion.appendRebelClasses($_);"
            + " if (!" + comp + ".isMonitorActive() || " + comp + ".getCompanion() != jrCompanion) jrCompanion.enterMonitor(); }");
      }
    }
  }

  /** The companion for the archive whose File is the given parameter, and its rebel sources s. */
  protected String create(String file) {
    // The string is compiled inside the constructor hook, where s and the File parameter named by
    // file are in scope.
    return "JrInjectionArchiveCompanion.createWarCompanion(null, s, " + file + ", s)";
  }
}
