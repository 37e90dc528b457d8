/*
 * Watches the beans.xml resources of a bean archive: hasChanged tells whether one of them was
 * modified since it was added or since the last reset.
 */
package org.jboss.weld.bootstrap;

import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BeansXmlMonitor {

    /**
     * Shared instance with no URLs: hasChanged on it returns false as long as nothing is added to
     * it.
     */
    public static final BeansXmlMonitor EMPTY_MONITOR = new BeansXmlMonitor(Collections.<URL>emptySet());

    /**
     * Last-modified time per URL as read at add or reset; a concurrent map, so reset can put
     * values while iterating its own key set.
     */
    private final Map<URL, Long> lastModified = new ConcurrentHashMap<URL, Long>();

    public BeansXmlMonitor() {
    }

    private BeansXmlMonitor(Set<URL> urls) {
        addMonitoredResources(urls);
    }

    public static BeansXmlMonitor create(Set<URL> urls) {
        return new BeansXmlMonitor(urls);
    }

    public void addMonitoredResources(Set<URL> urls) {
        for (URL url : urls) {
            lastModified.put(url, lastModified(url));
        }
    }

    public boolean hasChanged() {
        for (Map.Entry<URL, Long> e : lastModified.entrySet()) {
            // Any difference counts, later or earlier: stored 1000 and read 2000 is a change, and
            // so is stored 1000 and read 0.
            if (lastModified(e.getKey()) != e.getValue()) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        for (URL url : lastModified.keySet()) {
            lastModified.put(url, lastModified(url));
        }
    }

    private static long lastModified(URL url) {
        try {
            URLConnection connection = url.openConnection();
            // Caches are turned off so each call asks the resource again; an unknown time and an
            // IOException both yield 0, so an unreadable URL compares as 0.
            connection.setUseCaches(false);
            return connection.getLastModified();
        } catch (java.io.IOException e) {
            return 0L;
        }
    }
}
