/*
 * Contract for a bean deployment archive's bean manager that JRebel reloading relies on. It can
 * clear resolver caches and a bean class's interceptor model, register interceptor models and
 * decorators, expose its beans by interceptor class name and by decorator class, and list
 * reinjectable objects.
 */
package org.jboss.weld.bootstrap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.Decorator;

import org.jboss.weld.bootstrap.spi.BeanDeploymentArchive;
import org.jboss.weld.interceptor.spi.model.InterceptionModel;

public interface JrBeanManagerImpl extends BeanDeploymentArchive {
    void jrClearResolverCaches();
    List<?> getReinjectableJCDIs();
    void jrClearInterceptorModelRegistry(Class<?> beanClass);
    void registerInterceptorModel(Object annotatedType, InterceptionModel model);
    void registerDecorators(final Bean<?> bean, final List<Decorator<?>> decorators);

    Map<String, Set<Class<?>>> getBeansByInterceptorClassName();
    Map<String, Set<Bean<?>>> getBeansByDecoratorClass();

}
