/*
 * Tracks the bean classes and beans.xml of one bean deployment archive across JRebel class
 * reloads. The constructor registers the object as a class reload listener, and onClassEvent
 * records reloaded classes that are current bean classes as dirty. rescan reruns discovery and
 * moves the current class set and beans.xml into the "old" slots. getChanges then reports the new
 * classes, the dirty classes and both beans.xml versions. clearDirty empties the dirty set once
 * those changes have been handled.
 */
package org.jboss.weld;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jboss.weld.bootstrap.BdaClasspathManager;
import org.jboss.weld.bootstrap.BeanDeploymentArchiveChanges;
import org.jboss.weld.bootstrap.BeansXmlMonitor;
import org.jboss.weld.bootstrap.JrBeanDeploymentArchive;
import org.jboss.weld.bootstrap.spi.BeansXml;
import org.jboss.weld.environment.deployment.JrDiscoveryStrategy;
import org.jboss.weld.environment.deployment.JrWeldBeanDeploymentArchive;
import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.integration.util.MonitorUtil;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

public class WeldBeanDeploymentArchiveUtil implements ClassEventListener {

    /**
     * While rescan runs, this key is entered in MonitorUtil, so other code can ask through
     * isRescanActive whether a rescan is in progress.
     */
    private static final String RESCAN_MONITOR_KEY = WeldBeanDeploymentArchiveUtil.class.getName() + ".rescan";

    private final Collection<String> beanClasses;
    private final Collection<String> oldClasses;
    private final Collection<Class<?>> dirtyClasses;
    private final BdaClasspathManager classpathManager;
    private final BeansXmlMonitor monitor;

    private final JrDiscoveryStrategy strategy;
    private final String id;
    /**
     * oldBeansXml stays null until the first rescan that finds this archive id.
     */
    private volatile BeansXml oldBeansXml;
    private volatile BeansXml beansXml;

    public WeldBeanDeploymentArchiveUtil(String archiveId, JrDiscoveryStrategy strategy,
                                         Collection<String> beanClasses, BeansXml beansXml) {
        // The supplied bean class names are copied into a new set owned by this object, so later
        // changes to the caller's collection are not seen.
        this.beanClasses = new HashSet<String>();
        this.oldClasses = new HashSet<String>();
        this.dirtyClasses = new HashSet<Class<?>>();
        this.classpathManager = new BdaClasspathManager();
        this.monitor = new BeansXmlMonitor();

        this.id = archiveId;
        this.strategy = strategy;
        this.beansXml = beansXml;
        ReloaderFactory.getInstance().addClassReloadListener(this);

        this.beanClasses.addAll(beanClasses);
        this.oldClasses.addAll(beanClasses);

        // The resource loader's root resource, when it resolves, is registered as a class-path
        // directory of this archive.
        URL root = strategy.jrGetResourceLoader().getResource("");
        if (root != null) {
            classpathManager.addDir(ResourceUtil.getFileFromURL(root));
        }

        // add Resources to BeansXmlMonitor
        URL beansXmlUrl = beansXml.getUrl();
        if (beansXmlUrl != null) {
            monitor.addMonitoredResources(Collections.singleton(beansXmlUrl));
        }
    }

    public void onClassEvent(int eventType, Class<?> klass) throws Exception {
        // Only classes whose names are in the current bean class set are recorded; the event type
        // is not checked.
        if (this.beanClasses.contains(klass.getName())) {
            this.dirtyClasses.add(klass);
        }
    }

    public int priority() {
        return 0;
    }

    public BdaClasspathManager getBdaClasspathManager() {
        return this.classpathManager;
    }

    public void rescan() {
        try {
            MonitorUtil.enter(RESCAN_MONITOR_KEY);
            // Only the discovered archive whose id equals this archive's id updates the state; if
            // none matches, all sets and both beans.xml fields stay as they were.
            Set<JrWeldBeanDeploymentArchive> set = this.strategy.jrPerformDiscovery();
            for (JrWeldBeanDeploymentArchive archive : set) {
                if (archive.getId().equals(this.id)) {
                    this.oldClasses.clear();
                    this.oldClasses.addAll(this.beanClasses);
                    this.beanClasses.clear();
                    this.beanClasses.addAll(archive.getBeanClasses());
                    this.oldBeansXml = this.beansXml;
                    this.beansXml = archive.getBeansXml();
                }
            }
        } finally {
            // The exit call is in finally, so the rescan marker is cleared even when discovery
            // throws.
            MonitorUtil.exit(RESCAN_MONITOR_KEY);
        }
    }

    public static boolean isRescanActive() {
        return MonitorUtil.isActive(RESCAN_MONITOR_KEY);
    }

    /**
     * Each name is resolved through the strategy's resource loader, and the result is added to the
     * set.
     */
    private Set<Class<?>> classNameToClass(Collection<String> classNames) {
        Set<Class<?>> set = new HashSet<Class<?>>();
        for (String className : classNames) {
            set.add(this.strategy.jrGetResourceLoader().classForName(className));
        }
        return set;
    }

    /**
     * Set difference of current minus previous; for example, current {A, B, C} and previous {A, B}
     * give {C}.
     */
    private Set<String> classDiff(Collection<String> current, Collection<String> previous) {
        Set<String> result = new HashSet<String>(current);
        result.removeAll(previous);
        return result;
    }

    public BeanDeploymentArchiveChanges getChanges(JrBeanDeploymentArchive archiveRef) {
        // Each current bean class is checked for reload first, so a pending change can fire
        // onClassEvent and be recorded in dirtyClasses before that set is copied below.
        for (String name : this.beanClasses) {
            ReloaderFactory.getInstance().checkAndReload(this.strategy.jrGetResourceLoader().classForName(name));
        }

        // Before any rescan oldClasses holds the deployed bean classes, so no class counts as new.
        Collection<String> newClasses = classDiff(beanClasses, oldClasses);
        return new BeanDeploymentArchiveChanges(
                archiveRef, classNameToClass(newClasses),
                new HashSet<Class<?>>(dirtyClasses), beansXml, oldBeansXml);
    }

    public Collection<String> getBeanClasses() {
        // Returns the live internal set, which rescan replaces in place.
        return this.beanClasses;
    }

    public BeansXmlMonitor getBeansXmlMonitor() {
        return this.monitor;
    }

    public BeansXml getBeansXml() {
        return this.beansXml;
    }

    /**
     * After this call, getChanges reports no dirty classes until further reload events arrive.
     */
    public void clearDirty() {
        this.dirtyClasses.clear();
    }

}
