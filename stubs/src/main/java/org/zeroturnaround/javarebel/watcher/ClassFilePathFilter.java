/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.watcher;

public class ClassFilePathFilter implements PathFilter {
  public static final ClassFilePathFilter INSTANCE = new ClassFilePathFilter();

  public boolean accept(String path) {
    return path.endsWith(".class");
  }
}
