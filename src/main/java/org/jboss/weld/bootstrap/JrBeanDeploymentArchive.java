/*
 * Added by a processor to every bean deployment archive class, Weld's and each server's.
 */
package org.jboss.weld.bootstrap;

public interface JrBeanDeploymentArchive {
    /** Rescans first when a class file was added or beans.xml changed; null when nothing changed. */
    BeanDeploymentArchiveChanges jrGetChanges();

    /** Clears the dirty classes and resets the class-path manager and beans.xml monitor. */
    void jrChangesApplied();
}
