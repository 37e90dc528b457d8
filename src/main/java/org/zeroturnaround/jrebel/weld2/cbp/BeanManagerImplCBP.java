/*
 * Changes BeanManagerImpl as it loads, adding the JrBeanManagerImpl interface with fields and
 * methods that Weld2Reloader uses. Two maps go from interceptor or decorator class name to what
 * they apply to, filled by registerInterceptorModel and registerDecorators, and one method clears
 * every resolver cache. It also keeps beanSet usable after boot and lets addBean drop specialized
 * beans. Chosen public methods are prefixed with a reload check, so a change is applied the next
 * time the manager is used.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import java.util.Arrays;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.Modifier;
import javassist.bytecode.AccessFlag;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins BeanManagerImpl to JrBeanManagerImpl; its entry points call Weld2Reloader.reloadIfChanged
 * first.
 */
public class BeanManagerImplCBP extends JavassistClassBytecodeProcessor {

  /**
   * Matched by name only, so every public overload of these names is hooked, except the
   * parameterless getBeans.
   */
  private static final List<String> ENTRY_POINTS = Arrays.asList("getBeans", "getReference",
      "getInjectableReference", "resolve", "fireEvent", "event", "instance", "createInjectionTarget",
      "getInjectionTargetFactory", "resolveObserverMethods", "getInstance", "getBeanResolver",
      "getGlobalStrictObserverNotifier");

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.bootstrap.JrBeanManagerImpl"));
    // jrBeansByInterceptorClassName maps an interceptor class name to the bean classes it
    // intercepts; jrBeansByDecoratorClass maps a decorator class name to the beans it decorates.
    String[] fields = { "jrBeansByInterceptorClassName", "jrBeansByDecoratorClass" };
    for (int i = 0; i < fields.length; i++) {
      ctClass.addField(CtField.make("private final transient java.util.Map " + fields[i] + ";", ctClass),
          "new java.util.concurrent.ConcurrentHashMap()");
    }
    ctClass.addField(CtField.make("private final transient java.util.List jrReinjectable;", ctClass),
        "new java.util.concurrent.CopyOnWriteArrayList()");
    // jrSet returns the set under a name, first storing a new concurrent set when none exists.
    // Example: registering Foo's model with interceptor Log stores Foo under Log's full class
    // name, and registering decorator D for bean b stores b under D's name.
    // jrClearInterceptorModelRegistry removes registry entries by Class identity, not by name.
    String[] methods = {
        "private static java.util.Set jrSet(java.util.Map m, String n) { java.util.Set s = (java.util.Set) m.get(n);"
          + " if (s == null) { s = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap()); m.put(n, s); } return s; }",
        "public void jrClearResolverCaches() { beanResolver.clear(); decoratorResolver.clear();"
          + " interceptorResolver.clear(); nameBasedResolver.clear(); accessibleLenientObserverNotifier.clear();"
          + " globalLenientObserverNotifier.clear(); globalStrictObserverNotifier.clear(); }",
        "public java.util.List getReinjectableJCDIs() { return jrReinjectable; }",
        "public void jrClearInterceptorModelRegistry(Class c) {"
          + " java.util.Iterator it = interceptorModelRegistry.keySet().iterator();"
          + " while (it.hasNext()) { if (((SlimAnnotatedType) it.next()).getJavaClass() == c) it.remove(); } }",
        "public void registerInterceptorModel(Object annotatedType, InterceptionModel model) {"
          + " Class c = ((SlimAnnotatedType) annotatedType).getJavaClass();"
          + " java.util.Iterator it = model.getAllInterceptors().iterator();"
          + " while (it.hasNext()) { String n = ((org.jboss.weld.interceptor.spi.metadata.InterceptorClassMetadata) it.next()).getJavaClass().getName();"
          + "  jrSet(jrBeansByInterceptorClassName, n).add(c); } }",
        "public void registerDecorators(Bean bean, java.util.List decorators) {"
          + " for (int i = 0; i < decorators.size(); i++) {"
          + "  String n = ((Bean) decorators.get(i)).getBeanClass().getName();"
          + "  jrSet(jrBeansByDecoratorClass, n).add(bean); } }",
        "public java.util.Map getBeansByInterceptorClassName() { return jrBeansByInterceptorClassName; }",
        "public java.util.Map getBeansByDecoratorClass() { return jrBeansByDecoratorClass; }",
        "public java.util.Collection getBeanDeploymentArchives() { return java.util.Collections.emptySet(); }",
        "public BeansXml getBeansXml() { return BeansXml.EMPTY_BEANS_XML; }",
        "public java.util.Collection getBeanClasses() { return java.util.Collections.emptySet(); }",
        "public java.util.Collection getEjbs() { return java.util.Collections.emptySet(); }" };
    // Each source string is compiled against BeanManagerImpl, so fields it names, such as
    // beanResolver, must exist there, or make throws and processing fails.
    for (int i = 0; i < methods.length; i++) {
      ctClass.addMethod(CtNewMethod.make(methods[i], ctClass));
    }
    // Beans deployed after boot are added to beanSet too, so it outlives the boot.
    ctClass.getDeclaredMethod("cleanupAfterBoot").insertAfter("beanSet = java.util.Collections.synchronizedSet(new java.util.HashSet());");
    // A bean deployed after boot replaces the beans it specializes.
    ctClass.getMethod("addBean", "(Ljavax/enterprise/inject/spi/Bean;Ljava/util/List;Ljava/util/List;)V")
        .insertAfter("java.util.Set s = registry.resolveSpecializedBeans($1); enabledBeans.removeAll(s); sharedBeans.removeAll(s);");
    // getServices() and getId() already exist in BeanManagerImpl with the archive's signatures.
    CtMethod[] ms = ctClass.getDeclaredMethods();
    for (int i = 0; i < ms.length; i++) {
      int mod = ms[i].getModifiers();
      // Synthetic and bridge copies are skipped so one call passes the hook once; the
      // parameterless getBeans is left unhooked, and Weld2Reloader calls that form to walk beans
      // during a pass.
      if (ENTRY_POINTS.contains(ms[i].getName()) && Modifier.isPublic(mod) && (mod & (AccessFlag.SYNTHETIC | AccessFlag.BRIDGE)) == 0
          && !(ms[i].getName().equals("getBeans") && ms[i].getParameterTypes().length == 0)) {
        // Inserted at the start, so a pending change is applied before the method resolves
        // anything; $0 is this manager.
        ms[i].insertBefore("Weld2Reloader.reloadIfChanged($0);");
      }
    }
  }
}
