/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.util;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Binds a processor to a class loader whose classes its patches may name. */
public class ClassLoaderLocalUtil {
  public static ClassBytecodeProcessor bind(ClassBytecodeProcessor processor) {
    return bind(processor, ClassLoaderLocalUtil.class.getClassLoader());
  }

  public static ClassBytecodeProcessor bind(final ClassBytecodeProcessor processor, final ClassLoader bound) {
    return (cl, className, bytecode) -> {
      ClassLoader previous = JavassistClassBytecodeProcessor.BOUND_LOADER.get();
      JavassistClassBytecodeProcessor.BOUND_LOADER.set(bound);
      try {
        return processor.process(cl, className, bytecode);
      } finally {
        JavassistClassBytecodeProcessor.BOUND_LOADER.set(previous);
      }
    };
  }
}
