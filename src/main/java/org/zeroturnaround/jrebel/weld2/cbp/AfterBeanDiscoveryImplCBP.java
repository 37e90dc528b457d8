/*
 * Changes AfterBeanDiscoveryImpl as it loads by rewriting each call to
 * checkWithinObserverNotification found in its method bodies.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins AfterBeanDiscoveryImpl to Weld2Reloader: fired again after start, it lets extensions add
 * beans, observers and contexts.
 */
public class AfterBeanDiscoveryImplCBP extends JavassistClassBytecodeProcessor {
  String manager = "getBeanManager()";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        if (m.getMethodName().equals("checkWithinObserverNotification")) {
          // $proceed($$) keeps the original check while the container starts; once
          // Container.instance(getBeanManager()) reports INITIALIZED the check is skipped, so
          // extension calls on an event fired again after start are not rejected.
          m.replace("if (org.jboss.weld.Container.instance(" + manager + ").getState()"
              + " != org.jboss.weld.ContainerState.INITIALIZED) { $proceed($$); }");
        }
      }
    });
  }
}
