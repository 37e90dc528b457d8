/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.util;

import java.io.File;
import java.net.URL;

import org.zeroturnaround.javarebel.support.ResourceUtils;

public class ResourceUtil {
  public static File getFileFromURL(URL url) {
    return ResourceUtils.getFile(url);
  }
}
