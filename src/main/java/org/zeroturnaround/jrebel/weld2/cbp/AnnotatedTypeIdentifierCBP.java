/*
 * Adds to AnnotatedTypeIdentifier a static counter per class name and a per-instance copy of it
 * taken when the identifier is built, and extends equals to compare the copies; jrNextGeneration
 * raises the counter.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Gives AnnotatedTypeIdentifier a reload generation per class name (jrNextGeneration), compared in
 * equals, so a redefined class gets new types.
 */
public class AnnotatedTypeIdentifierCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addField(CtField.make("private static final java.util.Map jrGenerations;", ctClass),
        "new java.util.concurrent.ConcurrentHashMap()");
    ctClass.addField(CtField.make("private transient int jrGeneration;", ctClass));
    // Unknown names and a null name read as generation 0; jrNextGeneration is synchronized, so two
    // raises of one name cannot both read the same value.
    ctClass.addMethod(CtNewMethod.make("public static int jrGetGeneration(String className) {"
        + " Integer g = className == null ? null : (Integer) jrGenerations.get(className);"
        + " return g == null ? 0 : g.intValue(); }", ctClass));
    ctClass.addMethod(CtNewMethod.make("public static synchronized void jrNextGeneration(String className) {"
        + " jrGenerations.put(className, Integer.valueOf(jrGetGeneration(className) + 1)); }", ctClass));
    CtConstructor[] cs = ctClass.getDeclaredConstructors();
    for (int i = 0; i < cs.length; i++) {
      // Taken after each constructor body, so it reads the className field as just assigned.
      // Example: identifiers for Foo are built at generation 0, then jrNextGeneration("Foo") runs
      // and a new identifier is built; the new one has 1 and equals none of the older ones.
      cs[i].insertAfter("jrGeneration = jrGetGeneration(className);");
    }
    // hashCode unchanged: identifiers differing only in generation may share a hash.
    ctClass.getDeclaredMethod("equals").insertAfter("if ($_ && $1 != $0) { $_ = jrGeneration"
        + " == ((AnnotatedTypeIdentifier) $1).jrGeneration; }");
  }
}
