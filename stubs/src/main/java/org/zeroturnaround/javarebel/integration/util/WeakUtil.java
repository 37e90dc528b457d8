/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.util;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;

/**
 * The host holds such processors weakly so that an undeployed plug-in can be collected. The
 * stand-in lives as long as the JVM and keeps every processor, so the processor is used as it is.
 */
public class WeakUtil {
  public static ClassBytecodeProcessor weak(ClassBytecodeProcessor processor) {
    return processor;
  }
}
