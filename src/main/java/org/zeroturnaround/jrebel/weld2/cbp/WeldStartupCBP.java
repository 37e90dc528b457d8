package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins WeldStartup to Weld2Reloader: startContainer first puts one reloader into the deployment's
 * ServiceRegistry, so every bean manager finds it.
 */
public class WeldStartupCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("startContainer").insertBefore(
        "if ($3 != null && !$3.getServices().contains(Weld2Reloader.class)) {" +
        "  $3.getServices().add(Weld2Reloader.class," +
        "      new Weld2Reloader());" +
        "}");
  }
}
