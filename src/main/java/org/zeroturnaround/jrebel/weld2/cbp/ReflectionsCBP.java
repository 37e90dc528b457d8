package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewMethod;
import javassist.Modifier;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Gives Reflections a static jrClearCaches() emptying its static Map/ComputingCache fields (none
 * in Weld 2.4.8), so facts about a redefined class are read again.
 */
public class ReflectionsCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    StringBuilder body = new StringBuilder("public static void jrClearCaches() {");
    CtField[] fields = ctClass.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      String type = fields[i].getType().getName();
      if (Modifier.isStatic(fields[i].getModifiers()) && (type.endsWith("Map") || type.endsWith("ComputingCache"))) {
        body.append(" if (").append(fields[i].getName()).append(" != null) ").append(fields[i].getName()).append(".clear();");
      }
    }
    ctClass.addMethod(CtNewMethod.make(body.append(" }").toString(), ctClass));
  }
}
