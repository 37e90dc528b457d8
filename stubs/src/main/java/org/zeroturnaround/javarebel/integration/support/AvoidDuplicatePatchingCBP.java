/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel.integration.support;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.zeroturnaround.javarebel.ClassBytecodeProcessor;

/** Patches a class once per class loader, however often it is handed over. */
public class AvoidDuplicatePatchingCBP implements ClassBytecodeProcessor {
  private final ClassBytecodeProcessor processor;
  private final Map<ClassLoader, Set<String>> patched = Collections.synchronizedMap(new WeakHashMap<ClassLoader, Set<String>>());

  public AvoidDuplicatePatchingCBP(ClassBytecodeProcessor processor) {
    this.processor = processor;
  }

  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    if (!patched.computeIfAbsent(cl, k -> Collections.synchronizedSet(new HashSet<String>())).add(className)) {
      return bytecode;
    }
    return processor.process(cl, className, bytecode);
  }
}
