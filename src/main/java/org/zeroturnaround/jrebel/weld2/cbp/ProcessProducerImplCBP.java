package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins ProcessProducerImpl to Weld2Reloader: for producers of classes deployed after start,
 * get/setProducer work without the outside-observer-notification check throwing.
 */
public class ProcessProducerImplCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.instrument(new ExprEditor() {
      public void edit(MethodCall m) throws CannotCompileException {
        if (m.getMethodName().equals("checkWithinObserverNotification")) {
          // Once the container is initialized the event was re-fired by the reloader: no check.
          m.replace("if (org.jboss.weld.Container.instance(getBeanManager()).getState()"
              + " != org.jboss.weld.ContainerState.INITIALIZED) { $proceed($$); }");
        }
      }
    });
  }
}
