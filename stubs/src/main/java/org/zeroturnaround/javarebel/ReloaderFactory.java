/* Stand-in for the host agent's SDK, not the agent. */
package org.zeroturnaround.javarebel;

import java.io.File;
import java.lang.instrument.ClassDefinition;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Redefines a class whose class file in a directory is newer than when last seen, and tells the listeners. */
public class ReloaderFactory {
  private static final ReloaderFactory INSTANCE = new ReloaderFactory();
  private final List<ClassEventListener> listeners = new CopyOnWriteArrayList<ClassEventListener>();
  /** Per class loader, the class file time of each class when it was loaded or last reloaded. */
  private final Map<ClassLoader, Map<String, Long>> lastSeen = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<ClassLoader, Map<String, Long>>());

  public static ReloaderFactory getInstance() {
    return INSTANCE;
  }

  public void addClassReloadListener(ClassEventListener listener) {
    listeners.add(listener);
  }

  /** The class file of a class loaded from a directory, else null. */
  static File classFile(java.net.URL location, String className) {
    try {
      File root = new File(location.toURI());
      return root.isDirectory() ? new File(root, className.replace('.', '/') + ".class") : null;
    } catch (Exception e) {
      return null;
    }
  }

  private Map<String, Long> seen(ClassLoader loader) {
    return lastSeen.computeIfAbsent(loader, k -> new ConcurrentHashMap<String, Long>());
  }

  void seen(ClassLoader loader, String className, long modified) {
    seen(loader).put(className, modified);
  }

  public synchronized boolean checkAndReload(Class<?> klass) {
    if (klass == null || klass.getClassLoader() == null || klass.getProtectionDomain().getCodeSource() == null) {
      return false;
    }
    File file = classFile(klass.getProtectionDomain().getCodeSource().getLocation(), klass.getName());
    if (file == null || !file.isFile()) {
      return false;
    }
    long modified = file.lastModified();
    Long last = seen(klass.getClassLoader()).putIfAbsent(klass.getName(), modified);
    if (last == null || modified <= last) {
      return false;
    }
    try {
      Agent.instrumentation.redefineClasses(new ClassDefinition(klass, Files.readAllBytes(file.toPath())));
      seen(klass.getClassLoader(), klass.getName(), modified);
    } catch (Exception | LinkageError e) {
      LoggerFactory.getLogger("Agent").warn("Could not reload " + klass.getName() + ": " + e);
      return false;
    }
    LoggerFactory.getLogger("Agent").info("Reloaded class '{}'", klass.getName());
    for (ClassEventListener listener : listeners) {
      try {
        listener.onClassEvent(ClassEventListener.EVENT_RELOADED, klass);
      } catch (Exception e) {
        LoggerFactory.getLogger("Agent").errorEcho(e);
      }
    }
    return true;
  }
}
