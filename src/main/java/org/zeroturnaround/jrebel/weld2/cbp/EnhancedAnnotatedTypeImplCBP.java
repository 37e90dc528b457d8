package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Makes each new EnhancedAnnotatedTypeImpl first clear the lazily read members of its backed type,
 * so it reads a redefined class as it is now.
 */
public class EnhancedAnnotatedTypeImplCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtConstructor[] cs = ctClass.getDeclaredConstructors();
    for (int i = 0; i < cs.length; i++) {
      // insertBefore on a constructor lands after its super(...) call.
      cs[i].insertBefore("if ($1 instanceof org.jboss.weld.annotated.slim.backed.BackedAnnotatedType) {"
          + " ((org.jboss.weld.annotated.slim.backed.BackedAnnotatedType) $1).clear(); }");
    }
  }
}
