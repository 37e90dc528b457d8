/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.watcher;

public interface PathFilter {
  /** path is relative to the watched directory, with '/' separators. */
  boolean accept(String path);
}
