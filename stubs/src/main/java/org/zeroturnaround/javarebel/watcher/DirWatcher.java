/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.watcher;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DirWatcher implements Watcher {
  private final File dir;
  private final PathFilter filter;
  private Map<String, Long> snapshot;

  private DirWatcher(File dir, PathFilter filter) {
    this.dir = dir;
    this.filter = filter;
    this.snapshot = scan();
  }

  public static DirWatcher make(File dir, PathFilter filter) {
    return new DirWatcher(dir, filter);
  }

  private Map<String, Long> scan() {
    Map<String, Long> files = new HashMap<String, Long>();
    scan(dir, "", files);
    return files;
  }

  private void scan(File current, String prefix, Map<String, Long> files) {
    File[] children = current.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      String path = prefix + child.getName();
      if (child.isDirectory()) {
        scan(child, path + "/", files);
      } else if (filter.accept(path)) {
        files.put(path, child.lastModified());
      }
    }
  }

  public Set<String> getPaths() {
    return scan().keySet();
  }

  public synchronized Set<String> getAddedOrChangedPaths() {
    Map<String, Long> now = scan();
    Set<String> changed = new HashSet<String>();
    for (Map.Entry<String, Long> e : now.entrySet()) {
      if (!e.getValue().equals(snapshot.get(e.getKey()))) {
        changed.add(e.getKey());
      }
    }
    snapshot = now;
    return changed;
  }
}
