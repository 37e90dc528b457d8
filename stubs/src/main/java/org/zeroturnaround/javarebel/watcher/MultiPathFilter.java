/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.watcher;

/** Accepts a path that every one of the filters accepts. */
public class MultiPathFilter {
  public static PathFilter make(final PathFilter[] filters) {
    return path -> {
      for (PathFilter filter : filters) {
        if (!filter.accept(path)) {
          return false;
        }
      }
      return true;
    };
  }
}
