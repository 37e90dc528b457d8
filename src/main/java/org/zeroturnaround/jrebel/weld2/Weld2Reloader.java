/*
 * The Weld service that applies each bean archive's changes at the next access. WeldStartupCBP
 * registers it; BeanDeploymentCBP hands it each archive's deployment.
 */
package org.zeroturnaround.jrebel.weld2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.enterprise.inject.spi.Bean;

import org.jboss.weld.bootstrap.BeanDeployer;
import org.jboss.weld.bootstrap.BeanDeployment;
import org.jboss.weld.bootstrap.BeanDeploymentArchiveChanges;
import org.jboss.weld.bootstrap.JrBeanDeploymentArchive;
import org.jboss.weld.bootstrap.JrBeanManagerImpl;
import org.jboss.weld.bootstrap.JrReloadable;
import org.jboss.weld.bootstrap.api.Service;
import org.jboss.weld.bootstrap.spi.Metadata;
import org.jboss.weld.resources.spi.ResourceLoader;
import org.jboss.weld.util.reflection.Reflections;
import org.jboss.weld.bootstrap.enablement.GlobalEnablementBuilder;
import org.jboss.weld.manager.BeanManagerImpl;
import org.jboss.weld.resources.ClassTransformer;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.ReflectionUtil;
import org.zeroturnaround.jrebel.weld2.helper.Weld2BeanReloadHelper;

/**
 * Held in Weld's service registry: deployments register themselves, markDirty queues reloadable
 * beans, and each reloadIfChanged pass applies pending archive changes and then rebuilds the
 * queued beans.
 */
public class Weld2Reloader implements Service {

    private static final Logger log = LoggerFactory.getLogger("Weld2");

    /**
     * Copy-on-write, so a pass iterates a stable snapshot while a deployment may register
     * concurrently.
     */
    private final List<BeanDeployment> deployments = new CopyOnWriteArrayList<BeanDeployment>();
    /**
     * Guarded by this; it keeps insertion order, and a bean queued twice before a pass is reloaded
     * once.
     */
    private final Set<JrReloadable> dirty = new LinkedHashSet<JrReloadable>();
    /**
     * True while a pass runs; any call made meanwhile, from another thread or from inside the
     * pass, returns at once instead of waiting.
     */
    private final AtomicBoolean reloading = new AtomicBoolean();

    /** Applies the changes of the manager's container. */
    public static void reloadIfChanged(BeanManagerImpl beanManager) {
        Weld2Reloader reloader = beanManager.getServices().get(Weld2Reloader.class);
        if (reloader != null) {
            reloader.reloadIfChanged();
        }
    }

    public void addBeanDeployment(BeanDeployment deployment) {
        deployments.add(deployment);
    }

    public synchronized void markDirty(JrReloadable reloadable) {
        dirty.add(reloadable);
    }

    public void reloadIfChanged() {
        if (!reloading.compareAndSet(false, true)) {
            return;
        }
        try {
            // These archives get jrChangesApplied only after everything else, so an exception
            // earlier in the pass leaves their changes to be reported again.
            List<BeanDeploymentArchiveChanges> applied = new ArrayList<BeanDeploymentArchiveChanges>();
            for (BeanDeployment deployment : deployments) {
                if (!(deployment.getBeanDeploymentArchive() instanceof JrBeanDeploymentArchive)) {
                    continue;
                }
                BeanDeploymentArchiveChanges changes =
                        ((JrBeanDeploymentArchive) deployment.getBeanDeploymentArchive()).jrGetChanges();
                if (changes == null) {
                    continue;
                }
                applied.add(changes);
                BeanManagerImpl manager = deployment.getBeanManager();
                // Deployed before the dirty-class loop, so the bean walks below already include
                // beans created from the new classes.
                deployNewClasses(deployment, changes.getNewClasses());
                for (Class<?> dirtyClass : changes.getDirtyClasses()) {
                    // The old version's cached types are dropped before its beans are queued, so
                    // their jrReload builds from the redefined class.
                    forgetAnnotatedType(manager, dirtyClass);
                    markBeansDirty(manager, dirtyClass);
                }
                // Compared by identity, as in isEmpty: enablement is rebuilt only when a different
                // BeansXml replaced a non-null old one.
                if (changes.getOldBeansXml() != null && changes.getOldBeansXml() != changes.getBeansXml()) {
                    log.info("Reloading beans.xml of {}", deployment.getBeanDeploymentArchive().getId());
                    enable(deployment);
                    // Enablement comes first, so alternatives now enabled deploy as enabled; then
                    // every reloadable bean is queued to rebuild its interceptors and decorators.
                    deployNewClasses(deployment, undeployedAlternatives(manager, changes));
                    markAllDirty();
                }
            }
            List<JrReloadable> toReload;
            // Copied and cleared under the lock, then reloaded outside it; beans queued during
            // these reloads wait for the next pass.
            synchronized (this) {
                toReload = new ArrayList<JrReloadable>(dirty);
                dirty.clear();
            }
            for (JrReloadable reloadable : toReload) {
                reloadable.jrReload();
            }
            // Runs over every deployment, not only changed ones. With an empty toReload,
            // jrDeployProducers returns at once and only the resolver caches are cleared. A pass
            // with no changes and nothing queued skips the block.
            if (!applied.isEmpty() || !toReload.isEmpty()) {
                for (BeanDeployment deployment : deployments) {
                    invoke(deployment.getBeanDeployer(), "jrDeployProducers", toReload); // AbstractBeanDeployerCBP
                    ((JrBeanManagerImpl) deployment.getBeanManager()).jrClearResolverCaches();
                }
                Weld2BeanReloadHelper.cleanCache();
            }
            for (BeanDeploymentArchiveChanges changes : applied) {
                changes.getArchive().jrChangesApplied();
            }
        } finally {
            // Cleared in finally, so a failing pass does not block every later one.
            reloading.set(false);
        }
    }

    /** Drops the class's cached types (ClassTransformerCBP adds jrRemove) and rebuilds its interceptors. */
    private void forgetAnnotatedType(BeanManagerImpl manager, Class<?> dirtyClass) {
        invoke(ClassTransformer.instance(manager), "jrRemove", dirtyClass);
        // One try covers the whole loop: the first exception is logged, and the remaining
        // interceptors of this class are not rebuilt.
        try {
            for (Bean<?> interceptor : manager.getInterceptors()) {
                if (interceptor.getBeanClass() == dirtyClass && interceptor instanceof JrReloadable) {
                    ((JrReloadable) interceptor).jrReload();
                    // getDeclaredMethod searches only the interceptor's own class; the method's
                    // result replaces interceptorMetadata after jrReload.
                    Method m = interceptor.getClass().getDeclaredMethod("initInterceptorMetadata");
                    m.setAccessible(true);
                    ReflectionUtil.getDeclaredField(interceptor.getClass(), "interceptorMetadata").set(interceptor, m.invoke(interceptor));
                }
            }
        } catch (Exception e) {
            log.errorEcho(e);
        }
    }

    /** Marks the beans of the class dirty, and the beans that use it as an interceptor or decorator. */
    private void markBeansDirty(BeanManagerImpl manager, Class<?> dirtyClass) {
        // Example: a dirty LogInterceptor intercepting Foo and Bar gives {LogInterceptor, Foo,
        // Bar}, and every reloadable bean of those classes is queued, plus any bean LogInterceptor
        // decorates; both maps are keyed by class name.
        Set<Class<?>> beanClasses = new LinkedHashSet<Class<?>>();
        beanClasses.add(dirtyClass);
        Set<Class<?>> intercepted = ((JrBeanManagerImpl) manager).getBeansByInterceptorClassName().get(dirtyClass.getName());
        if (intercepted != null) {
            beanClasses.addAll(intercepted);
        }
        Collection<Bean<?>> decorated = ((JrBeanManagerImpl) manager).getBeansByDecoratorClass().get(dirtyClass.getName());
        for (Bean<?> bean : manager.getBeans()) {
            if (bean instanceof JrReloadable && (beanClasses.contains(bean.getBeanClass()) || decorated != null && decorated.contains(bean))) {
                markDirty((JrReloadable) bean);
            }
        }
    }

    /** Alternatives that beans.xml now enables and Weld left out at boot. */
    private Set<Class<?>> undeployedAlternatives(BeanManagerImpl manager, BeanDeploymentArchiveChanges changes) {
        // Names are loaded with the manager's ResourceLoader, then classes already backing a bean
        // and any null entry are removed. Example: enabled {A, B} with a bean of A yields {B}.
        Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
        for (Metadata<String> name : changes.getBeansXml().getEnabledAlternativeClasses()) {
            classes.add(Reflections.loadClass(name.getValue(), manager.getServices().get(ResourceLoader.class)));
        }
        for (Bean<?> bean : manager.getBeans()) {
            classes.remove(bean.getBeanClass());
        }
        classes.remove(null);
        return classes;
    }

    /** Deploys the new classes through the deployment's BeanDeployer. */
    private void deployNewClasses(BeanDeployment deployment, Set<Class<?>> newClasses) {
        if (newClasses.isEmpty()) {
            return;
        }
        log.info("Deploying new bean classes: {}", newClasses);
        List<String> names = new ArrayList<String>();
        for (Class<?> c : newClasses) {
            names.add(c.getName());
        }
        BeanDeployer deployer = deployment.getBeanDeployer();
        // Cleared first, so the environment lists read below hold what this call adds.
        deployer.getEnvironment().cleanup();
        deployer.addClasses(names);
        deployer.processAnnotatedTypes();
        // Rebuilt for every deployment after the new types are processed and before beans are
        // created, so new @Priority classes count in enablement.
        for (BeanDeployment each : deployments) {
            enable(each);
        }
        invoke(deployer, "jrDeployClasses"); // BeanDeployerCBP
        deployer.doAfterBeanDiscovery(new ArrayList<Bean<?>>(deployer.getEnvironment().getBeans()));
        deployer.doAfterBeanDiscovery(new ArrayList<Bean<?>>(deployer.getEnvironment().getDecorators()));
        deployer.doAfterBeanDiscovery(new ArrayList<Bean<?>>(deployer.getEnvironment().getInterceptors()));
        // A new interceptor or decorator may apply to existing beans, so all reloadable beans are
        // queued to rebuild theirs.
        if (!deployer.getEnvironment().getInterceptors().isEmpty() || !deployer.getEnvironment().getDecorators().isEmpty()) {
            markAllDirty();
        }
    }

    /** Calls a method that a processor added to a Weld class. */
    private static void invoke(Object target, String name, Object... args) {
        // Matches by name only: every public method of that name, overloads included, gets the
        // same arguments; an argument mismatch is logged, and no match does nothing.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                try {
                    m.invoke(target, args);
                } catch (Exception e) {
                    log.errorEcho(e);
                }
            }
        }
    }

    /** Marks every reloadable bean dirty: its interceptors and decorators are rebuilt. */
    private void markAllDirty() {
        for (BeanDeployment deployment : deployments) {
            for (Bean<?> bean : deployment.getBeanManager().getBeans()) {
                if (bean instanceof JrReloadable) {
                    markDirty((JrReloadable) bean);
                }
            }
        }
    }

    /** Rebuilds the manager's enablement from beans.xml and the @Priority classes. */
    private void enable(BeanDeployment deployment) {
        BeanManagerImpl manager = deployment.getBeanManager();
        manager.setEnabled(manager.getServices().get(GlobalEnablementBuilder.class).createModuleEnablement(deployment));
    }

    /**
     * Empties the deployment list and the queue; the reloading flag is not touched.
     */
    public void cleanup() {
        deployments.clear();
        synchronized (this) {
            dirty.clear();
        }
    }
}
