/*
 * Patches Weld's managed bean so it can be rebuilt in place. Every instance returned by create is
 * tracked. jrReload rebuilds the annotated type, producer and observers, then re-injects each
 * tracked instance. Field injection goes through jrInjectFields when the injector has that method,
 * and otherwise through the producer's inject.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins ManagedBean to JrReloadable: jrReload() rebuilds the bean from the redefined class, then
 * injects its instances again and gives them the new interceptors.
 */
public class ManagedBeanCBP extends JavassistClassBytecodeProcessor {
  /**
   * Shared with SessionBeanCBP. It loads a fresh enhanced type from the same archive id and swaps
   * both type fields. It then builds a new injection target from that type, reruns
   * initializeAfterBeanDiscovery, and recreates observers for this one class only.
   */
  static final String RELOAD_BODY =
      "EnhancedAnnotatedType eat = org.zeroturnaround.jrebel.weld2.helper.Weld2BeanReloadHelper"
      + ".loadEnhancedAnnotationType(getBeanClass(), beanManager,"
      + " ((AnnotatedTypeIdentifier) annotatedType.getIdentifier()).getBdaId());"
      + "this.enhancedAnnotatedItem = eat; this.annotatedType = eat.slim();"
      + "setProducer((javax.enterprise.inject.spi.InjectionTarget) beanManager.getLocalInjectionTargetFactory(eat)"
      + ".createInjectionTarget(eat, this, false));"
      + "initializeAfterBeanDiscovery();"
      + "org.zeroturnaround.jrebel.weld2.helper.Weld2BeanReloadHelper.recreateObservers("
      + "java.util.Collections.singleton(getBeanClass()), beanManager);";

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrReloadable"));
    // Weak keys let a tracked instance be collected once nothing else holds it. The synchronized
    // wrapper covers concurrent create and reload.
    ctClass.addField(CtField.make("private final java.util.Map jrInstances = "
        + "java.util.Collections.synchronizedMap(new java.util.WeakHashMap());", ctClass));
    // Only non-null results are recorded; the value is never read, only the key set.
    ctClass.getDeclaredMethod("create").insertAfter("if ($_ != null) jrInstances.put($_, Boolean.TRUE);");
    // Keys are copied to an array before the loop, and each instance gets its own
    // CreationalContext. Interceptor handlers are replaced only on proxy instances, and only when
    // the registry holds a model for the new type. With a null model the old handler stays.
    ctClass.addMethod(CtNewMethod.make("public void jrReload() {" + RELOAD_BODY
        + "Object[] all = jrInstances.keySet().toArray(); Object model = beanManager.getInterceptorModelRegistry().get(annotatedType);"
        + "Object inj = ((org.jboss.weld.injection.producer.BasicInjectionTarget) getProducer()).getInjector();"
        + "java.lang.reflect.Method m = null;"
        + "try { m = inj.getClass().getMethod(\"jrInjectFields\", new Class[] { Object.class,"
        + " CreationalContext.class, BeanManagerImpl.class }); }"
        + "catch (NoSuchMethodException e) { }"
        + "for (int i = 0; i < all.length; i++) {"
        + "  CreationalContext cc = beanManager.createCreationalContext(this);"
        + "  if (m != null) m.invoke(inj, new Object[] { all[i], cc, beanManager });"
        + "  else getProducer().inject(all[i], cc);"
        + "  if (all[i] instanceof org.jboss.weld.bean.proxy.ProxyObject && model != null) ((org.jboss.weld.bean.proxy.CombinedInterceptorAndDecoratorStackMethodHandler) ((org.jboss.weld.bean.proxy.ProxyObject) all[i]).getHandler())"
        + "   .setInterceptorMethodHandler(new org.jboss.weld.interceptor.proxy.InterceptorMethodHandler(org.jboss.weld.interceptor.proxy"
        + "   .InterceptionContext.forNonConstructorInterception((InterceptionModel) model, cc, beanManager, annotatedType)));"
        + "}}", ctClass));
  }
}
