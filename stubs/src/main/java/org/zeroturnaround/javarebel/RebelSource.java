/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

import java.io.File;

/** One <dir name="..."> entry of a rebel.xml. */
public class RebelSource {
  private final File dir;

  public RebelSource(File dir) {
    this.dir = dir;
  }

  public File getDir() {
    return dir;
  }

  public boolean isDir() {
    return dir.isDirectory();
  }

  public boolean acceptPath(String path) {
    return true;
  }
}
