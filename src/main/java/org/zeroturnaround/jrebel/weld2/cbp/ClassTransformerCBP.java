package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Gives ClassTransformer jrRemove(Class): a new identifier generation for the class, and its and
 * its subclasses' cached types dropped.
 */
public class ClassTransformerCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addMethod(CtNewMethod.make("public void jrRemove(Class c) throws Exception {"
        // Reflection: the pool sees AnnotatedTypeIdentifier unpatched.
        + " AnnotatedTypeIdentifier.class.getMethod(\"jrNextGeneration\","
        + "  new Class[] { String.class }).invoke(null, new Object[] { c.getName() });"
        // TypeHolder keys cannot be built here: drop all backed types (rebuilt on demand).
        + " backedAnnotatedTypes.clear();"
        + " java.util.Iterator it = slimAnnotatedTypesById.keySet().iterator();"
        + " while (it.hasNext()) { if (c.getName().equals(((AnnotatedTypeIdentifier) it.next()).getClassName())) it.remove(); }"
        + " java.util.List stale = new java.util.ArrayList();"
        + " it = enhancedAnnotatedTypes.getAllPresentValues().iterator();"
        + " while (it.hasNext()) { EnhancedAnnotatedType t = (EnhancedAnnotatedType) it.next();"
        + "  if (c.isAssignableFrom(t.getJavaClass())) stale.add(t.slim()); }"
        + " for (int i = 0; i < stale.size(); i++) enhancedAnnotatedTypes.invalidate(stale.get(i));"
        + " if (c.isAnnotation()) clearAnnotationData(c); }", ctClass));
  }
}
