package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * ProducerMethodIdentifier also compares its method's signature, as after a redefinition the same
 * member index may name another producer method.
 */
public class ProducerMethodIdentifierCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addField(CtField.make("private transient String jrMember;", ctClass));
    CtConstructor[] cs = ctClass.getDeclaredConstructors();
    for (int i = 0; i < cs.length; i++) {
      CtClass[] params = cs[i].getParameterTypes();
      if (params.length == 2 && params[0].getName().endsWith("EnhancedAnnotatedMethod")) {
        cs[i].insertAfter("if ($1 != null && $1.getJavaMember() != null) { jrMember = $1.getJavaMember().toString(); }");
      }
    }
    // Identifiers rebuilt from a string lack a signature: compared as before.
    ctClass.getDeclaredMethod("equals").insertAfter("if ($_ && $1 instanceof org.jboss.weld.bean.ProducerMethodIdentifier) {"
        + " String m = ((org.jboss.weld.bean.ProducerMethodIdentifier) $1).jrMember;"
        + " if (jrMember != null && m != null) { $_ = jrMember.equals(m); } }");
  }
}
