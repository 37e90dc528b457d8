/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.support;

import org.zeroturnaround.javarebel.Agent;
import org.zeroturnaround.javarebel.ClassBytecodeProcessor;
import org.zeroturnaround.javarebel.Integration;

import static org.zeroturnaround.javarebel.integration.util.ClassLoaderLocalUtil.bind;

/** Registers processors with the agent; each runs with this integration's implicit imports. */
public class JavassistProxyIntegration implements Integration {
  private String[] imports = new String[0];

  public void addImplicidImports(String[] names) {
    this.imports = names;
  }

  public void addIntegrationProcessor(ClassLoader cl, String className, ClassBytecodeProcessor processor) {
    addIntegrationProcessor(className, bind(processor, cl));
  }

  public void addIntegrationProcessor(ClassLoader cl, String[] classNames, ClassBytecodeProcessor processor) {
    addIntegrationProcessor(classNames, bind(processor, cl));
  }

  public void addIntegrationProcessor(String className, final ClassBytecodeProcessor processor) {
    Agent.register(className, (loader, name, bytecode) -> {
      String[] previous = JavassistClassBytecodeProcessor.IMPORTS.get();
      JavassistClassBytecodeProcessor.IMPORTS.set(imports);
      try {
        return processor.process(loader, name, bytecode);
      } finally {
        JavassistClassBytecodeProcessor.IMPORTS.set(previous);
      }
    });
  }

  public void addIntegrationProcessor(String[] classNames, ClassBytecodeProcessor processor) {
    for (String className : classNames) {
      addIntegrationProcessor(className, processor);
    }
  }
}
