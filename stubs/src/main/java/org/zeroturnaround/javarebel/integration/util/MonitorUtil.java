/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.util;

import java.util.HashMap;
import java.util.Map;

/** Per-thread, re-entrant markers by key. */
public class MonitorUtil {
  private static final ThreadLocal<Map<String, Integer>> DEPTH = ThreadLocal.withInitial(HashMap::new);

  public static void enter(String key) {
    DEPTH.get().merge(key, 1, Integer::sum);
  }

  public static void exit(String key) {
    DEPTH.get().computeIfPresent(key, (k, v) -> v > 1 ? v - 1 : null);
  }

  public static boolean isActive(String key) {
    return DEPTH.get().containsKey(key);
  }
}
