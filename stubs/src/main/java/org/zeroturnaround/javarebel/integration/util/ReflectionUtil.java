/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.util;

import java.lang.reflect.Field;

public class ReflectionUtil {
  /** The accessible field declared by the class, or null when it has none of that name. */
  public static Field getDeclaredField(Class<?> klass, String name) {
    try {
      Field f = klass.getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException e) {
      return null;
    }
  }
}
