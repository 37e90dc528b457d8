/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.watcher;

import java.util.Set;

public interface Watcher {
  /** Every accepted file now present, as relative paths. */
  Set<String> getPaths();

  /** Accepted files added or changed since the watcher was made or last asked. */
  Set<String> getAddedOrChangedPaths();
}
