package org.zeroturnaround.jrebel.weld2.wlp.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins classic WebSphere's CDIArchiveImpl to the bean archive rescan: class-name sets it returns are
 * modifiable copies, so classes added after deployment can be appended to them.
 */
public class WasArchiveImplCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      String r = ms[i].getReturnType().getName();
      if (!Modifier.isAbstract(ms[i].getModifiers()) && ms[i].getName().indexOf("Class") >= 0
          && (r.equals("java.util.Set") || r.equals("java.util.Collection"))) {
        ms[i].insertAfter("if ($_ != null) $_ = new java.util.LinkedHashSet($_);");
      }
    }
  }
}
