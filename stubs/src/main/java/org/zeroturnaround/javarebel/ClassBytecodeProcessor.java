/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

public interface ClassBytecodeProcessor {
  /** Returns the patched bytecode of the class, or the given bytes when nothing changed. */
  byte[] process(ClassLoader cl, String className, byte[] bytecode);
}
