/*
 * Static helpers for reloading Weld 2 beans. The first group clears Weld's shared caches and
 * rebuilds an enhanced annotated type for a reloaded class, calling the BackedAnnotatedType.of
 * factory reflectively with either its Weld 2.0 or its Weld 2.1 signature. The second group looks
 * up an existing managed or session bean with equal qualifiers, using a cache per bean manager
 * that is built from BeanManagerImpl's private bean collection and kept until cleanCache. The last
 * group removes and recreates the observer methods of reloaded bean classes, building them from
 * freshly loaded annotated types.
 */
package org.zeroturnaround.jrebel.weld2.helper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.ObserverMethod;

import org.jboss.weld.annotated.enhanced.EnhancedAnnotatedMethod;
import org.jboss.weld.annotated.enhanced.EnhancedAnnotatedType;
import org.jboss.weld.annotated.slim.backed.BackedAnnotatedType;
import org.jboss.weld.bean.AbstractClassBean;
import org.jboss.weld.bean.ManagedBean;
import org.jboss.weld.bean.SessionBean;
import org.jboss.weld.bootstrap.JrReloadable;
import org.jboss.weld.bootstrap.ObserverInitializationContext;
import org.jboss.weld.event.ObserverFactory;
import org.jboss.weld.event.ObserverMethodImpl;
import org.jboss.weld.manager.BeanManagerImpl;
import org.jboss.weld.resources.ClassTransformer;
import org.jboss.weld.resources.ReflectionCache;
import org.jboss.weld.resources.SharedObjectCache;
import org.jboss.weld.util.BeanMethods;
import org.jboss.weld.util.Observers;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.ReflectionUtil;
import org.zeroturnaround.jrebel.weld2.Weld2Reloader;

public class Weld2BeanReloadHelper {

    private static final Logger log = LoggerFactory.getLogger("Weld2");
    private static final Cache<ManagedBean> managedBeanCache = new Cache<>(ManagedBean.class);
    private static final Cache<SessionBean> sessionBeanCache = new Cache<>(SessionBean.class);

    /**
     * Resolved once at class load; the code tries the field name "beanSet" first and then "beans".
     * The field stays null if neither exists.
     */
    private static final Field beanManagerImplBeans = getBeanManagerImplBeans();

    private static Field getBeanManagerImplBeans() {
        Field f = ReflectionUtil.getDeclaredField(BeanManagerImpl.class, "beanSet");
        if (f == null) {
            f = ReflectionUtil.getDeclaredField(BeanManagerImpl.class, "beans");
        }
        return f;
    }

    /**
     * Clears the SharedObjectCache and ReflectionCache of the given bean manager.
     *
     * @param beanManager the bean manager whose caches are cleared
     */
    public static void clearSharedObjectAndReflectionCaches(BeanManagerImpl beanManager) {
        // remove all cached values in SharedObjectCache as there may be cached values for the classes being reloaded and otherwise they will not be properly cleaned
        SharedObjectCache soc = SharedObjectCache.instance(beanManager);
        // Cleanup empties the whole cache of this bean manager, not only the entries for the
        // classes being reloaded.
        soc.cleanup();

        // remove all cached values in ReflectionCache as there may be cached values for the classes being reloaded and otherwise they will not be reloaded
        ReflectionCache rc = beanManager.getServices().get(ReflectionCache.class);
        rc.cleanup();
    }

    public static <T> EnhancedAnnotatedType<? extends T> loadEnhancedAnnotationType(
            Class<T> clazz, BeanManagerImpl beanManager,
            String bdaId) {
        // Clearing first makes the type built below reflect the class as it is now loaded, not
        // metadata cached for an older version.
        clearSharedObjectAndReflectionCaches( beanManager );

        SharedObjectCache soc = SharedObjectCache.instance(beanManager);
        ReflectionCache rc = beanManager.getServices().get(ReflectionCache.class);

        BackedAnnotatedType<? extends T> weldType = getBackedAnnotatedType(clazz, soc, rc, bdaId, beanManager);
        ClassTransformer classTransformer = ClassTransformer.instance(beanManager);
        return classTransformer.getEnhancedAnnotatedType(weldType);
    }

    private static <T> BackedAnnotatedType<? extends T> getBackedAnnotatedType(Class<T> javaClass,
                                                                               SharedObjectCache sharedObjectCache,
                                                                               ReflectionCache reflectionCache,
                                                                               String bdaId,
                                                                               BeanManagerImpl beanManager) {
        // The Weld 2.0 factory takes four arguments; the Weld 2.1 one adds a String context id,
        // passed just before the BDA id.
        Class<?>[] weld20 = new Class<?>[] { Class.class, SharedObjectCache.class, ReflectionCache.class, String.class };
        Class<?>[] weld21 = new Class<?>[] { Class.class, SharedObjectCache.class, ReflectionCache.class, String.class, String.class };
        try {
            // The 2.0 signature is tried first; only NoSuchMethodException falls through to the
            // 2.1 signature. Any failure while invoking either one is wrapped in a
            // RuntimeException.
            Method method = BackedAnnotatedType.class.getDeclaredMethod("of", weld20);
            return (BackedAnnotatedType<? extends T>) method.invoke(null, javaClass, sharedObjectCache, reflectionCache, bdaId);
        } catch (NoSuchMethodException e) {
            // try with Weld 2.1.x method of() - has additional String for contextId
            try {
                Method method = BackedAnnotatedType.class.getDeclaredMethod("of", weld21);
                // The context id may be null if getContextId could not read it; it is passed on as
                // it is.
                return (BackedAnnotatedType<? extends T>) method.invoke(null, javaClass, sharedObjectCache, reflectionCache, getContextId(beanManager), bdaId);
            } catch (Exception e2) {
                throw new RuntimeException("Weld 2.1.x BackedAnnotatedType.of(...) failed with:", e2);
            }
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Weld 2.0.x BackedAnnotatedType.of(...) failed with:", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Weld 2.0.x BackedAnnotatedType.of(...) failed with:", e);
        }
    }

    private static String getContextId(BeanManagerImpl beanManager) {
        try {
            // getDeclaredMethod looks only at the runtime class itself, not its superclasses. Any
            // failure is logged and yields null instead of an exception.
            Method method = beanManager
                    .getClass()
                    .getDeclaredMethod("getContextId");
            return (String) method.invoke(beanManager);
        } catch (Exception e) {
            log.info("getContextId() failed on bean manager " + beanManager + " with:" + e);
            return null;
        }
    }

    public static void markDirty(JrReloadable reloadable, BeanManagerImpl beanManager) {
        // If no Weld2Reloader service is registered, the reloadable is not marked and only a
        // warning is logged.
        Weld2Reloader reloader = beanManager.getServices().get(Weld2Reloader.class);
        if (reloader != null) {
            reloader.markDirty(reloadable);
        } else {
            log.warn(Weld2Reloader.class.getName() + " not found via container registry");
        }
    }

    /**
     * Returns the names not already in loadedClasses, sorted and without duplicates, and adds
     * every name to loadedClasses as a side effect. Example: classes [B, A, B] with loaded {A}
     * yield [B], and loaded becomes {A, B}.
     */
    public static Iterable<String> filterClasses(Iterable<String> classes, Set<String> loadedClasses) {
      final Set<String> classesSet = new TreeSet<>();
      for (String className : classes) {
        if (!loadedClasses.contains(className)) {
          classesSet.add(className);
        }
        loadedClasses.add(className);
      }

      if (!classesSet.isEmpty()) {
        log.info("Loading new bean classes : " + classesSet);
      }

      return new Iterable<String>() {
        @Override
        public Iterator<String> iterator() {
          return classesSet.iterator();
        }
      };
    }

    private static Collection<Bean<?>> getBeans(BeanManagerImpl beanManager) {
        try {
            // Reads BeanManagerImpl's private bean collection through the field resolved at
            // startup; any reflection failure is rethrown unchecked.
            return (Collection<Bean<?>>) beanManagerImplBeans.get(beanManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void cleanCache() {
        // Both caches drop their lookups for every bean manager, so the next lookup rebuilds from
        // the current beans.
        sessionBeanCache.clear();
        managedBeanCache.clear();
    }

    /**
     * Finds a matching managed bean
     *
     * @param beanClass the bean class
     * @param qualifiers the qualifiers
     * @param beanManager the bean manager
     * @return a matching bean, or null if no such bean exists
     */
    public static ManagedBean findMatchingExistingManagedBean(Class<?> beanClass, Set<Annotation> qualifiers,
            BeanManagerImpl beanManager) {
        // The lookup for this bean manager is built on first use. The method returns null when the
        // bean class is absent or no entry has a qualifier set equal to the given one.
        Map<Class, Map<Set<Annotation>, ManagedBean>> cache = managedBeanCache.cacheLookup(beanManager);
        Map<Set<Annotation>, ManagedBean> beans = cache.get(beanClass);
        if (beans == null) {
            return null;
        }
        for (Map.Entry<Set<Annotation>, ManagedBean> entry : beans.entrySet()) {
            if (qualifiers.equals(entry.getKey())) {
                // reusing the existing bean avoids a possible AmbiguousResolutionException
                log.info("Preventing creation of a new managed bean in order to avoid potential AmbiguousResolutionException. Existing bean ID: {}", entry.getValue().getId());
                return entry.getValue();
            }
        }
        return null;
    }

    public static SessionBean findMatchingExistingSessionBean(Class<?> beanClass, Set<Annotation> qualifiers,
            BeanManagerImpl beanManager) {
        // Works like findMatchingExistingManagedBean, but over session beans.
        Map<Class, Map<Set<Annotation>, SessionBean>> cache = sessionBeanCache.cacheLookup(beanManager);
        Map<Set<Annotation>, SessionBean> beans = cache.get(beanClass);
        if (beans == null) {
            return null;
        }
        for (Map.Entry<Set<Annotation>, SessionBean> entry : beans.entrySet()) {
            if (qualifiers.equals(entry.getKey())) {
                log.info("Preventing creation of a new session bean in order to avoid potential AmbiguousResolutionException. Existing bean ID: {}", entry.getValue().getId());
                return entry.getValue();
            }
        }
        return null;
    }

    public static void recreateObservers(String className, BeanManagerImpl beanManager) throws ClassNotFoundException {
        // The class is loaded through the thread's context class loader without running its static
        // initializers.
        Class<?> beanType = Class.forName(className, false, Thread.currentThread().getContextClassLoader());

        recreateObservers(Arrays.asList(new Class<?>[] { beanType }), beanManager);
    }

    /**
     *
     * Re-create {@link ObserverMethod}s from provided bean classes.The newly
     * created observers are added to BeanManagerImpl.
     *
     */
    public static void recreateObservers(Collection<Class<?>> reloadedBeanClasses, BeanManagerImpl beanManager)
            throws ClassNotFoundException {
        // Observers are rebuilt class by class, and the notifier cache is cleared only after all
        // classes are done.
        for (Class<?> clazz : reloadedBeanClasses) {
            recreateObservers(beanManager, clazz);
        }

        // Cached values in ObserverNotifiers must be cleared, otherwise observer(s) for a bean may not be invoked
        beanManager.getGlobalStrictObserverNotifier().clear();
    }

    private static void recreateObservers(BeanManagerImpl beanManager, Class<?> beanType) {
        // Looks up beans of the type with no explicit qualifiers; only class beans have observer
        // methods to rebuild.
        Set<Bean<?>> beans = beanManager.getBeans(beanType, new Annotation[0]);
        for (Bean<?> bean : beans) {
            if (bean instanceof AbstractClassBean) {
                for (ObserverMethod<?> observerMethod : beanManager.getObservers()) {
                    if (!(observerMethod instanceof ObserverMethodImpl)) {
                        continue;
                    }
                    // Observers declared by this bean are removed before new ones are created, so
                    // the old and new methods are not both registered.
                    if (bean.equals(((ObserverMethodImpl<?, ?>) observerMethod).getDeclaringBean())) {
                        beanManager.getObservers().remove(observerMethod);
                    }
                }
                // beans disabled via XML should be ignored
                if (beanManager.isBeanEnabled(bean)) {
                    // The BDA id comes from the existing bean's annotated type, so the rebuilt
                    // type belongs to the same archive.
                    EnhancedAnnotatedType<?> enhancedType = loadEnhancedAnnotationType(beanType, beanManager, ((AbstractClassBean<?>) bean).getAnnotated().getIdentifier().getBdaId() );
                    Collection<EnhancedAnnotatedMethod> methods = (Collection) BeanMethods.getObserverMethods(enhancedType);

                    for (EnhancedAnnotatedMethod method : methods) {
                        ObserverMethodImpl observer = ObserverFactory.create(method, (AbstractClassBean) bean, beanManager);
                        ObserverInitializationContext observerInitializer = ObserverInitializationContext.of(observer,
                                method);
                        // Only observers that Weld reports as enabled are initialized and
                        // registered with the bean manager.
                        if (Observers.isObserverMethodEnabled(observerInitializer.getObserver(), beanManager)) {
                            observerInitializer.initialize();
                            beanManager.addObserver(observerInitializer.getObserver());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lookup of existing beans of one bean type (ManagedBean or SessionBean, including
     * subclasses), keyed by bean manager, then by bean class, then by qualifier set.
     */
    private static class Cache<T extends AbstractClassBean> {
        private final Class type;
        private final Map<Object, Map<Class, Map<Set<Annotation>, T>>> beanLookupCache = new HashMap<>();

        protected Cache(Class beanType) {
            this.type = beanType;
        }

        /**
         * The method is synchronized so the lookup is built at most once per bean manager. The
         * initial capacity is a quarter of the bean count; for example, 400 beans give 100.
         */
        public synchronized Map<Class, Map<Set<Annotation>, T>> cacheLookup(BeanManagerImpl beanManager) {
            Map<Class, Map<Set<Annotation>, T>> result = beanLookupCache.get(beanManager);
            if (result == null) {
                // Getting the beans from BeanManagerImpl is expensive, so the result is cached per bean manager
                result = new HashMap<>((beanManager.getBeans().size() / 4));
                beanLookupCache.put(beanManager, result);

                for (Bean bean : getBeans(beanManager)) {
                    // Matches bean instances whose runtime class is the cache's type or a subclass
                    // of it.
                    if (type.isAssignableFrom(bean.getClass())) {
                        T existingBean = (T) bean;
                        result.computeIfAbsent(existingBean.getBeanClass(), c -> new HashMap<>(2)).put(existingBean.getQualifiers(), existingBean);
                    }
                }
            }
            return result;
        }

        public synchronized void clear() {
            beanLookupCache.clear();
        }
    }
}
