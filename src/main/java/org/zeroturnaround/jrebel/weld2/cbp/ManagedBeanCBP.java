package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins ManagedBean to JrReloadable: jrReload() rebuilds the annotated type, injection target,
 * interception model and observers from the redefined class, then injects tracked instances again.
 */
public class ManagedBeanCBP extends JavassistClassBytecodeProcessor {
  static final String RELOAD_BODY =
      "org.jboss.weld.annotated.enhanced.EnhancedAnnotatedType eat = org.zeroturnaround.jrebel.weld2.helper.Weld2BeanReloadHelper"
      + ".loadEnhancedAnnotationType(getBeanClass(), beanManager, beanManager.getId());"
      + "this.enhancedAnnotatedItem = eat; this.annotatedType = eat.slim();"
      + "setProducer((javax.enterprise.inject.spi.InjectionTarget) beanManager.getLocalInjectionTargetFactory(eat)"
      + ".createInjectionTarget(eat, this, false));"
      + "initializeAfterBeanDiscovery();"
      + "org.zeroturnaround.jrebel.weld2.helper.Weld2BeanReloadHelper.recreateObservers("
      + "java.util.Collections.singleton(getBeanClass()), beanManager);";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrReloadable"));
    ctClass.addField(CtField.make("private final java.util.Map jrInstances = "
        + "java.util.Collections.synchronizedMap(new java.util.WeakHashMap());", ctClass));
    ctClass.getDeclaredMethod("create").insertAfter("if ($_ != null) jrInstances.put($_, Boolean.TRUE);");
    ctClass.addMethod(CtNewMethod.make("public void jrReload() {" + RELOAD_BODY
        + "Object[] all; synchronized (jrInstances) { all = jrInstances.keySet().toArray(); }"
        + "for (int i = 0; i < all.length; i++) {"
        + "  getProducer().inject(all[i], beanManager.createCreationalContext(this));"
        + "}}", ctClass));
  }
}
