/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

/** Registers processors for classes by name; they run when the class loads. */
public interface Integration {
  void addIntegrationProcessor(ClassLoader cl, String className, ClassBytecodeProcessor processor);
  void addIntegrationProcessor(ClassLoader cl, String[] classNames, ClassBytecodeProcessor processor);
  void addIntegrationProcessor(String className, ClassBytecodeProcessor processor);
  void addIntegrationProcessor(String[] classNames, ClassBytecodeProcessor processor);
}
