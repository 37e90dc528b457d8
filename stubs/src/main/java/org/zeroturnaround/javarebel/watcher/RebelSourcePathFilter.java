/* Stand-in for the host agent's SDK (not the agent itself): only what this plug-in calls. */
package org.zeroturnaround.javarebel.watcher;

import org.zeroturnaround.javarebel.RebelSource;

public class RebelSourcePathFilter implements PathFilter {
  private final RebelSource source;

  public RebelSourcePathFilter(RebelSource source) {
    this.source = source;
  }

  public boolean accept(String path) {
    return source.acceptPath(path);
  }
}
