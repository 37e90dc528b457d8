/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {
  /** The class file of the named class, or null when it cannot be seen. */
  URL getClassResource(String className);
}
