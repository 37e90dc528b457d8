/*
 * Filters Weld web-app bean archive scan results against JRebel's rebel.xml class-path mappings.
 * An archive is dropped when every directory its rebel.xml maps it to is a different archive that
 * is also in the scan results. Scan results are opaque objects, and their archive path string is
 * read reflectively through a Method supplied by the caller. The Map overload delegates to the
 * Collection overload and rebuilds an ordered map of the entries that survive. getRebelPaths lists
 * the directories that rebel.xml maps a single file to.
 */
package org.jboss.weld;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelSource;
import org.zeroturnaround.javarebel.RebelXmlIntegrationFactory;

public class WebAppBeanArchiveScannerUtil {

    private static final Logger jrLog =
        LoggerFactory.getLogger("Weld2");

    /**
     * Calls getArchiveRef on each result and casts the value to String; it is used only to build
     * the log message of removed paths.
     */
    private static Collection<String> scanResultToString(Collection<Object> scanResults, Method getArchiveRef)
                                                          throws InvocationTargetException, IllegalAccessException {
        List<String> list = new ArrayList<String>();
        for (Object r : scanResults) {
            list.add((String) getArchiveRef.invoke(r));
        }
        return list;
    }
    
    /**
     * Filtering happens only when there are at least two results; an empty or single-element
     * collection is returned as the same instance. The returned list keeps the input order.
     */
    public static Collection<Object> retainRebelPaths(Collection<Object> collection, Method getArchiveRef)
                                        throws InvocationTargetException, IllegalAccessException {
        if (collection.size() > 1) {

            // starting to filter out other scan results
            jrLog.info("Starting filtering of WebAppBeanArchiveScanner scan results.");
            // The archive paths are collected as File objects so they can be compared with each
            // source directory through File.equals, which compares path names without resolving
            // them.
            final Collection<File> knownArchiveRefs = new HashSet<File>();
            for (Object o : collection) {
                knownArchiveRefs.add(new File((String) getArchiveRef.invoke(o)));
            }

            final List<Object> newResults = new ArrayList<Object>();
            for (Object r : collection) {
                String ref = (String) getArchiveRef.invoke(r);

                RebelSource[] sources =
                        RebelXmlIntegrationFactory.getInstance().getRebelClassPathSources(new File(ref));
                // Example: results A and B, where A's rebel.xml maps only to B. B is a known
                // archive and not A itself, so the loop ends without a break and A is dropped. If
                // A mapped to A, or to a directory C that was not scanned, A would be kept.
                if (sources != null && sources.length > 0) {
                    // the scan result is skipped when all its sources point to other known archives
                    for (RebelSource source : sources) {
                        // need to decide if the File belongs to the current active project or not
                        if (new File(ref).equals(source.getDir())) {
                            // it is the active project, continuing processing
                            newResults.add(r);
                            break;
                        } else if (!knownArchiveRefs.contains(source.getDir())) {
                            newResults.add(r);
                            break;
                        }
                    }
                } else {
                    // there is no rebel.xml for this archive, which does not mean that it is not a JR project,
                    // continuing processing
                    newResults.add(r);
                }
            }
            // The list of removed results is built only when logging is enabled; removeAll depends
            // on the equals method of the scan-result objects.
            if (jrLog.isEnabled()) {
                List<Object> list = new ArrayList<Object>(collection);
                list.removeAll(newResults);
                jrLog.info("Filtering WebAppBeanArchiveScanner complete, removed scan results at paths: " +
                        scanResultToString(list, getArchiveRef));
            }
            return newResults;
        }
        return collection;
    }

    public static Map<URL, Object> retainRebelPaths(Map<URL, Object> collection, Method getArchiveRef)
                                        throws InvocationTargetException, IllegalAccessException {
        Collection<Object> filteredValues = retainRebelPaths(collection.values(), getArchiveRef);
        // Equal sizes mean nothing was removed, so the original map is returned unchanged.
        // Otherwise a LinkedHashMap keeps the original iteration order of the entries whose value
        // survived.
        if (filteredValues.size() == collection.size()) {
            return collection;
        } else {
            Map<URL, Object> result = new LinkedHashMap<URL, Object>();
            for (Map.Entry<URL, Object> each : collection.entrySet()) {
                if (filteredValues.contains(each.getValue())) {
                    result.put(each.getKey(), each.getValue());
                }
            }
            return result;
        }
    }
    
    /**
     * Returns an empty list when JRebel reports no sources for the file.
     */
    public static List<File> getRebelPaths(File file) {
        RebelSource[] rebelDirs =
                RebelXmlIntegrationFactory.getInstance().getRebelClassPathSources(file);
        List<File> paths = new ArrayList<File>();
        if (rebelDirs != null) {
            for (RebelSource src : rebelDirs) {
                paths.add(src.getDir());
            }
        }
        return paths;
    }
}
