/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

public interface ClassEventListener {
  int EVENT_RELOADED = 1;

  void onClassEvent(int eventType, Class<?> klass) throws Exception;

  int priority();
}
