/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.watcher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiWatcher implements Watcher {
  private final List<DirWatcher> watchers;

  private MultiWatcher(List<DirWatcher> watchers) {
    this.watchers = watchers;
  }

  public static Watcher make(List<DirWatcher> watchers) {
    return new MultiWatcher(watchers);
  }

  public Set<String> getPaths() {
    Set<String> paths = new HashSet<String>();
    for (DirWatcher w : watchers) {
      paths.addAll(w.getPaths());
    }
    return paths;
  }

  public Set<String> getAddedOrChangedPaths() {
    Set<String> paths = new HashSet<String>();
    for (DirWatcher w : watchers) {
      paths.addAll(w.getAddedOrChangedPaths());
    }
    return paths;
  }
}
