/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * Parses the class with a pool that sees the target's class loader, the plug-in's and any loader
 * bound to the processor, imports the integration's implicit names, and lets the subclass patch it.
 */
public abstract class JavassistClassBytecodeProcessor implements ClassBytecodeProcessor {
  public static final ThreadLocal<String[]> IMPORTS = new ThreadLocal<String[]>();
  public static final ThreadLocal<ClassLoader> BOUND_LOADER = new ThreadLocal<ClassLoader>();

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    try {
      ClassPool cp = new ClassPool(true);
      for (ClassLoader loader : new ClassLoader[] { BOUND_LOADER.get(), JavassistClassBytecodeProcessor.class.getClassLoader(), cl }) {
        if (loader != null) {
          cp.insertClassPath(new LoaderClassPath(loader));
        }
      }
      String[] imports = IMPORTS.get();
      if (imports != null) {
        for (String name : imports) {
          cp.importPackage(name);
        }
      }
      CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
      process(cp, cl, ctClass);
      return ctClass.toBytecode();
    } catch (Throwable e) {
      LoggerFactory.getLogger("Agent").warn("Failed to patch " + className + " in " + getClass().getName() + ": " + e);
      return bytecode;
    }
  }
}
