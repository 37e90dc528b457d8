/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

/** Settings are system properties. */
public class ConfigurationFactory {
  private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

  public static ConfigurationFactory getInstance() {
    return INSTANCE;
  }

  public boolean getBoolean(String name) {
    return Boolean.getBoolean(name);
  }
}
