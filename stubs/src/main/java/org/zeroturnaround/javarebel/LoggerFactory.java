/* Stand-in for the host agent's SDK (not the agent itself): only what this plug-in calls. */
package org.zeroturnaround.javarebel;

public class LoggerFactory {
  public static Logger getLogger(String name) {
    return new Logger(name);
  }
}
