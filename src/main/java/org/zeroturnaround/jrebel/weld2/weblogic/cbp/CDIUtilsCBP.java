/*
 * Before each public, non-abstract declared method runs, finds a bean manager for it and passes
 * that manager to Weld2Reloader.reloadIfChanged. The last parameter whose type is listed in BM
 * wins. Failing that, instance methods use the first non-static field of a listed type, while
 * static methods get no hook. Subclasses apply the same rewrite to other WebLogic classes.
 */
package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WebLogic's CDIUtils to Weld2Reloader: each method given a bean manager, as a parameter or
 * field, first runs reloadIfChanged on it.
 */
public class CDIUtilsCBP extends JavassistClassBytecodeProcessor {

  /**
   * The padding lets indexOf on " " + name + " " match whole type names only; BeanManagerImpl
   * without its package, for example, finds no match.
   */
  static final String BM = " javax.enterprise.inject.spi.BeanManager org.jboss.weld.manager.BeanManagerImpl org.jboss.weld.manager.api.WeldManager ";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    String field = null;
    CtField[] fs = ctClass.getDeclaredFields();
    // Stops at the first instance field of a listed type; static fields are skipped.
    for (int i = 0; i < fs.length && field == null; i++) {
      if (BM.indexOf(" " + fs[i].getType().getName() + " ") >= 0 && !Modifier.isStatic(fs[i].getModifiers())) field = fs[i].getName();
    }
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      if (Modifier.isAbstract(ms[i].getModifiers()) || !Modifier.isPublic(ms[i].getModifiers())) continue;
      // A static method cannot read the instance field, so it starts with no manager.
      String bm = Modifier.isStatic(ms[i].getModifiers()) ? null : field;
      CtClass[] ps = ms[i].getParameterTypes();
      for (int p = 0; p < ps.length; p++) {
        // A later match overwrites an earlier one, so the last matching parameter wins; Javassist
        // names parameters $1, $2 and so on, counting from 1.
        if (BM.indexOf(" " + ps[p].getName() + " ") >= 0) bm = "$" + (p + 1);
      }
      if (bm != null) {
        // A null manager, or one that is not a BeanManagerImpl, fails instanceof and skips the
        // reload.
        ms[i].insertBefore("if (" + bm + " instanceof BeanManagerImpl)"
            + " Weld2Reloader.reloadIfChanged((BeanManagerImpl) " + bm + ");");
      }
    }
  }
}
