/*
 * Added to AbstractDiscoveryStrategy, so that an archive can run discovery again.
 */
package org.jboss.weld.environment.deployment;

import java.util.Set;

import org.jboss.weld.resources.spi.ResourceLoader;

public interface JrDiscoveryStrategy {
    ResourceLoader jrGetResourceLoader();

    Set<JrWeldBeanDeploymentArchive> jrPerformDiscovery();
}
