/*
 * Keeps, for one deployed EJB jar or WAR, where its beans.xml lives, which directories may change,
 * and which class files in them changed, so that a bean rescan can collect new class names. The
 * static factories pick a beans.xml from the changeable sources. The constructor then builds a
 * directory watcher and seeds the classpath manager. A per-thread stack records the active
 * companion. addNewClasses pushes this instance, raises a per-thread counter and runs the rescan
 * callback. While that callback runs, appendRebelClasses reports only added or changed class files
 * instead of every watched path.
 */
package org.zeroturnaround.jrebel.weld2.weblogic;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.weld.bootstrap.BdaClasspathManager;
import org.jboss.weld.bootstrap.BeansXmlMonitor;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.RebelSource;
import org.zeroturnaround.javarebel.support.ResourceUtils;
import org.zeroturnaround.javarebel.watcher.ClassFilePathFilter;
import org.zeroturnaround.javarebel.watcher.DirWatcher;
import org.zeroturnaround.javarebel.watcher.MultiPathFilter;
import org.zeroturnaround.javarebel.watcher.MultiWatcher;
import org.zeroturnaround.javarebel.watcher.PathFilter;
import org.zeroturnaround.javarebel.watcher.RebelSourcePathFilter;
import org.zeroturnaround.javarebel.watcher.Watcher;

public class JrInjectionArchiveCompanion {

    private static final Logger log = LoggerFactory.getLogger("Weld2");

    /**
     * Stack per thread, so that nested enterMonitor calls for different companions make the outer
     * companion current again once the inner one pops.
     */
    private static final JrInjectionArchiveCompanionHolder HOLDER = new JrInjectionArchiveCompanionHolder();
    private final URL beansXMLURL;


    private final File originalDeploymentDir;

    private final BeansXmlMonitor beansXmlMonitor;
    private final RebelSource[] rebelSources;
    private BdaClasspathManager bdaClasspathManager = new BdaClasspathManager();
    private Watcher watcher;
    private JrBeanRescanCallback rescanCallback;
    /**
     * The value is per thread and per instance, and it is above zero only while addNewClasses runs
     * on that thread; a counter rather than a flag keeps nested calls positive until the outermost
     * one returns.
     */
    private ThreadLocal<AtomicInteger> rescanningCounter = new ThreadLocal<AtomicInteger>(){
        @Override
        protected AtomicInteger initialValue() {
            return new AtomicInteger(0);
        }
    };

    public static JrInjectionArchiveCompanion createEjbJarCompanion(URL beansXml, RebelSource[] rebelSources,
                                                                    File originalDeploymentDir){

        rebelSources = promoteNullToEmptyArray(rebelSources);
        // The path is resolved relative to each source directory, for example
        // dir/META-INF/beans.xml.
        beansXml = resolveBeansXML(beansXml, "META-INF/beans.xml", rebelSources);
        return new JrInjectionArchiveCompanion(beansXml, rebelSources, originalDeploymentDir);
    }

    public static JrInjectionArchiveCompanion createWarCompanion(URL beansXml, RebelSource[] rebelSources, File originalDeploymentDir,
                                                                 RebelSource[] webSources){

        rebelSources = promoteNullToEmptyArray(rebelSources);
        webSources = promoteNullToEmptyArray(webSources);

        // For a WAR the beans.xml is looked up in webSources, while only rebelSources are watched
        // and stored.
        beansXml = resolveBeansXML(beansXml, "WEB-INF/beans.xml", webSources);
        return new JrInjectionArchiveCompanion(beansXml, rebelSources, originalDeploymentDir);
    }

    private static RebelSource[] promoteNullToEmptyArray(RebelSource[] rebelSources) {
        if(rebelSources == null){
            rebelSources = new RebelSource[0];
        }
        return rebelSources;
    }

    private static BeansXmlMonitor createBeansXMLMonitor(URL beansXml){
        if(beansXml != null){
            return BeansXmlMonitor.create(Collections.singleton(beansXml));
        }
        return null;
    }


    public JrInjectionArchiveCompanion(URL beansXml,RebelSource[] rebelSources, File originalDeploymentDir) {
        this.beansXMLURL = beansXml;
        this.rebelSources = rebelSources;
        this.beansXmlMonitor = createBeansXMLMonitor(beansXml);
        this.originalDeploymentDir = originalDeploymentDir;


        List<DirWatcher> dirWatchers = new ArrayList<DirWatcher>();
        for (RebelSource r : rebelSources) {
            log.info("Changeable path '{}'", r.getDir());
            // Each source's own path filter is combined with the class-file filter, so the watcher
            // deals in class-file paths that appendRebelClasses can turn into class names.
            PathFilter filter = MultiPathFilter.make(new PathFilter[]{ClassFilePathFilter.INSTANCE, new RebelSourcePathFilter(r)});
            dirWatchers.add(DirWatcher.make(r.getDir(), filter));
        }
        watcher = MultiWatcher.make(dirWatchers);

        initBDAClasspathManager();

    }

    private void initBDAClasspathManager() {
        // Precedence: the directory sources come first; otherwise the directory two levels above a
        // file-based beans.xml, so /app/classes/META-INF/beans.xml gives /app/classes; otherwise
        // the original deployment directory.
        if(rebelSources.length > 0){
            for (RebelSource source : rebelSources) {
                if(source.isDir()){
                    bdaClasspathManager.addDir(source.getDir());
                }
            }
        } else if (ResourceUtils.isFileURL(beansXMLURL) ) {
            File file = ResourceUtils.getFile(beansXMLURL);
            if(file.exists()){
                bdaClasspathManager.addDir(file.getParentFile().getParentFile());
            }
        } else if(originalDeploymentDir != null && originalDeploymentDir.isDirectory()){
            bdaClasspathManager.addDir(originalDeploymentDir);
        }
    }

    private static URL resolveBeansXML(URL originalBeansXML, String beansPath,
                                       RebelSource[] rebelSources) {
        for (RebelSource rebelSource : rebelSources) {
            // The first directory source that holds the file and accepts the path wins; a
            // MalformedURLException is logged and the search moves on to the next source. If
            // nothing matches, the original URL is returned, which may be null.
            if(rebelSource.isDir()){
                File file = new File(rebelSource.getDir(), beansPath);
                if(file.exists() && rebelSource.acceptPath(beansPath)){
                    try {
                        return file.toURI().toURL();
                    } catch (MalformedURLException e) {
                        log.errorEcho(e);
                    }
                }
            }
        }
        return originalBeansXML;
    }

    public RebelSource[] getRebelSources() {
        return rebelSources;
    }

    public boolean isRescanNeeded(){
        return bdaClasspathManager.needsRescan();
    }

    public void reset() {
        bdaClasspathManager.reset();
    }

    public BdaClasspathManager getBdaClasspathManager(){
        return bdaClasspathManager;
    }

    public void addNewClasses(Collection<String> classes){
        try {
            // setRescanCallback must have been called first; the finally block lowers the counter
            // and pops the stack even when the callback throws.
            enterMonitor();
            rescanningCounter.get().incrementAndGet();

            classes.addAll(rescanCallback.rescan());
        }finally {
            rescanningCounter.get().decrementAndGet();
            exitMonitor();
        }
    }

    public URL getBeansXMLURL(){
        return beansXMLURL;
    }

    public BeansXmlMonitor getBeansXMLMonitor() {
        // The monitor is null when no beans.xml URL was resolved, so callers get the empty monitor
        // instead.
        return beansXmlMonitor != null ? beansXmlMonitor : BeansXmlMonitor.EMPTY_MONITOR;
    }

    public void setRescanCallback(JrBeanRescanCallback rescanCallback) {
        this.rescanCallback = rescanCallback;
    }

    public void enterMonitor(){
        HOLDER.get().push(this);
    }

    public void exitMonitor(){
        HOLDER.get().pop();
    }

    private static class JrInjectionArchiveCompanionHolder extends ThreadLocal<Stack<JrInjectionArchiveCompanion>> {

        @Override
        protected Stack<JrInjectionArchiveCompanion> initialValue() {
            return new Stack<JrInjectionArchiveCompanion>();
        }
    }

    public static boolean isMonitorActive(){
        return !HOLDER.get().isEmpty();
    }

    public static JrInjectionArchiveCompanion getCompanion(){
        // peek throws EmptyStackException when nothing was entered on this thread, so
        // isMonitorActive should be checked first.
        return HOLDER.get().peek();
    }

    public static boolean isRescanning(){
        if(isMonitorActive() ){
            JrInjectionArchiveCompanion companion = getCompanion();
            // Only the innermost companion's counter on this thread is consulted.
            return companion != null && companion.rescanningCounter.get().intValue() > 0;
        }
        return false;
    }

    public void appendRebelClasses(Collection<String> classes) {
        // During a rescan only the watcher's added or changed paths are used, otherwise all
        // watched paths.
        Set<String> paths = isRescanning() ? watcher.getAddedOrChangedPaths() : watcher.getPaths();

        for (String s: paths) {
            // Drops the ".class" suffix and turns slashes into dots, so "com/acme/Foo.class"
            // becomes "com.acme.Foo"; this expects relative paths ending in .class.
            classes.add(s.substring(0, s.length() - ".class".length()).replace('/', '.'));
        }
    }
    
}
