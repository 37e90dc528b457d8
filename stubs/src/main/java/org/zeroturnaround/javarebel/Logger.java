/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

/** Writes to standard error; rebel.log=false silences info. */
public class Logger {
  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public boolean isEnabled() {
    return !"false".equals(System.getProperty("rebel.log"));
  }

  public void info(String message, Object... args) {
    if (isEnabled()) {
      for (Object arg : args) {
        int i = message.indexOf("{}");
        if (i < 0) break;
        message = message.substring(0, i) + arg + message.substring(i + 2);
      }
      System.err.println("[" + name + "] " + message);
    }
  }

  public void warn(String message) {
    System.err.println("[" + name + "] WARN " + message);
  }

  public void errorEcho(Throwable t) {
    System.err.println("[" + name + "] ERROR " + t);
    t.printStackTrace();
  }
}
