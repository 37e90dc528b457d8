/*
 * Adds to the injector class a method that injects every field injection point it holds into an
 * existing instance, using the caller's context and manager.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * jrInjectFields(instance, ctx, manager) re-injects @Inject fields of existing instances after
 * jrReload(), without rerunning initializer methods.
 */
public class DefaultInjectorCBP extends JavassistClassBytecodeProcessor {
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // injectableFields is read as a list whose entries are each a Set of FieldInjectionPoint;
    // every set is walked in list order. An empty list injects nothing.
    ctClass.addMethod(CtNewMethod.make("public void jrInjectFields(Object instance,"
        + " CreationalContext ctx, BeanManagerImpl manager) {"
        + "  for (int i = 0; i < injectableFields.size(); i++) {"
        + "    java.util.Iterator it = ((java.util.Set) injectableFields.get(i)).iterator();"
        + "    while (it.hasNext()) ((org.jboss.weld.injection.FieldInjectionPoint) it.next()).inject(instance, manager, ctx);"
        + "  }}", ctClass));
  }
}
