/*
 * What changed in one bean deployment archive since its changes were last applied: new bean
 * classes, redefined (dirty) classes, and the current and previous beans.xml.
 */
package org.jboss.weld.bootstrap;

import java.util.Set;

import org.jboss.weld.bootstrap.spi.BeansXml;

public class BeanDeploymentArchiveChanges {

    private final JrBeanDeploymentArchive archive;
    private final Set<Class<?>> newClasses;
    private final Set<Class<?>> dirtyClasses;
    private final BeansXml beansXml;
    private final BeansXml oldBeansXml;

    public BeanDeploymentArchiveChanges(JrBeanDeploymentArchive archive, Set<Class<?>> newClasses,
                                        Set<Class<?>> dirtyClasses, BeansXml beansXml, BeansXml oldBeansXml) {
        this.archive = archive;
        this.newClasses = newClasses;
        this.dirtyClasses = dirtyClasses;
        this.beansXml = beansXml;
        this.oldBeansXml = oldBeansXml;
    }

    public JrBeanDeploymentArchive getArchive() {
        return archive;
    }

    public Set<Class<?>> getNewClasses() {
        return newClasses;
    }

    public Set<Class<?>> getDirtyClasses() {
        return dirtyClasses;
    }

    public BeansXml getBeansXml() {
        return beansXml;
    }

    public BeansXml getOldBeansXml() {
        return oldBeansXml;
    }

    /** Nothing to apply: no new or dirty class, and beans.xml as it was. */
    public boolean isEmpty() {
        return newClasses.isEmpty() && dirtyClasses.isEmpty() && (oldBeansXml == null || oldBeansXml == beansXml);
    }
}
