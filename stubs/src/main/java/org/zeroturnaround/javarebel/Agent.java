/*
 * Stand-in for the host agent (not the agent itself): loads the plug-in named in the agent
 * argument, asks checkDependencies, calls preinit, and hands each registered class to its
 * processors when it loads.
 */
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Agent implements ClassFileTransformer {
  static Instrumentation instrumentation;
  static final Map<String, List<ClassBytecodeProcessor>> PROCESSORS = new ConcurrentHashMap<String, List<ClassBytecodeProcessor>>();

  public static void premain(String pluginClass, Instrumentation inst) throws Exception {
    instrumentation = inst;
    final ClassLoader cl = ClassLoader.getSystemClassLoader();
    Plugin plugin = (Plugin) Class.forName(pluginClass, true, cl).getDeclaredConstructor().newInstance();
    if (plugin.checkDependencies(cl, className -> cl.getResource(className.replace('.', '/') + ".class"))) {
      plugin.preinit();
      LoggerFactory.getLogger("Agent").info("{} started", plugin.getName());
    }
    inst.addTransformer(new Agent());
  }

  public static void register(String className, ClassBytecodeProcessor processor) {
    PROCESSORS.computeIfAbsent(className, k -> new CopyOnWriteArrayList<ClassBytecodeProcessor>()).add(processor);
  }

  public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined, ProtectionDomain pd, byte[] bytecode) {
    if (internalName == null) {
      return null;
    }
    String className = internalName.replace('/', '.');
    if (redefined == null && pd != null && pd.getCodeSource() != null) {
      java.io.File file = ReloaderFactory.classFile(pd.getCodeSource().getLocation(), className);
      if (file != null) {
        ReloaderFactory.getInstance().seen(loader, className, file.lastModified());
      }
    }
    List<ClassBytecodeProcessor> processors = PROCESSORS.get(className);
    if (processors == null || redefined != null) {
      return null;
    }
    byte[] result = bytecode;
    for (ClassBytecodeProcessor processor : processors) {
      result = processor.process(loader, className, result);
    }
    return result == bytecode ? null : result;
  }
}
