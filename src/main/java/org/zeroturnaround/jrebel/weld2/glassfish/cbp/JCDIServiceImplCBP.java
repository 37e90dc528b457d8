/*
 * Rewrites each call from JCDIServiceImpl to WeldBootstrap.getManager. When the returned manager
 * is a BeanManagerImpl, it passes through Weld2Reloader.reloadIfChanged before the caller uses it.
 */
package org.zeroturnaround.jrebel.weld2.glassfish.cbp;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins GlassFish's JCDIServiceImpl to Weld2Reloader: each bean manager it fetches for injection
 * first runs reloadIfChanged.
 */
public class JCDIServiceImplCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        // Matches on class name and method name only, so every getManager overload called from any
        // method of this class is wrapped.
        if ("org.jboss.weld.bootstrap.WeldBootstrap".equals(m.getClassName()) && "getManager".equals(m.getMethodName())) {
          // $proceed($$) runs the original call with its own arguments, and the result is returned
          // unchanged; a null or another type fails instanceof and skips the reload.
          m.replace("$_ = $proceed($$);"
              + "if ($_ instanceof BeanManagerImpl)"
              + "  Weld2Reloader.reloadIfChanged((BeanManagerImpl) $_);");
        }
      }
    });
  }
}
