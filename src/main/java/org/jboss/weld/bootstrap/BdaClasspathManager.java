/*
 * The class-path directories of one bean deployment archive. needsRescan tells whether a class
 * file was added under one of them since the last reset.
 */
package org.jboss.weld.bootstrap;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BdaClasspathManager {

    /**
     * Maps each added directory to the .class paths found under it at the last snapshot; insertion
     * order is the order needsRescan checks them.
     */
    private final Map<File, Set<String>> knownClassFiles = new LinkedHashMap<File, Set<String>>();

    /**
     * Null and already-known directories are ignored, and the snapshot is taken here, so class
     * files present when a directory is added never count as new.
     */
    public synchronized void addDir(File dir) {
        if (dir != null && !knownClassFiles.containsKey(dir)) {
            knownClassFiles.put(dir, classFiles(dir));
        }
    }

    public synchronized boolean needsRescan() {
        for (Map.Entry<File, Set<String>> e : knownClassFiles.entrySet()) {
            // Only additions count. With snapshot {A.class}, a scan finding {A.class, B.class}
            // gives true, but a scan finding {} gives false, since a deletion still passes
            // containsAll.
            if (!e.getValue().containsAll(classFiles(e.getKey()))) {
                return true;
            }
        }
        return false;
    }

    public synchronized void reset() {
        for (Map.Entry<File, Set<String>> e : knownClassFiles.entrySet()) {
            e.setValue(classFiles(e.getKey()));
        }
    }

    private static Set<String> classFiles(File dir) {
        Set<String> result = new HashSet<String>();
        collect(dir, result);
        return result;
    }

    private static void collect(File dir, Set<String> result) {
        // listFiles returns null for a non-directory or on an I/O error, and such a directory adds
        // nothing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    collect(child, result);
                } else if (child.getName().endsWith(".class")) {
                    result.add(child.getPath());
                }
            }
        }
    }
}
