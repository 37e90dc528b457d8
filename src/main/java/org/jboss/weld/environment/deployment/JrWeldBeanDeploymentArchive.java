/*
 * Added to WeldBeanDeploymentArchive: what a rescan reads of a discovered archive.
 */
package org.jboss.weld.environment.deployment;

import java.util.Collection;

import org.jboss.weld.bootstrap.spi.BeansXml;

public interface JrWeldBeanDeploymentArchive {
    String getId();

    Collection<String> getBeanClasses();

    BeansXml getBeansXml();
}
