/*
 * Added to ManagedBean and SessionBean: rebuilds the bean from its redefined class.
 */
package org.jboss.weld.bootstrap;

public interface JrReloadable {
    void jrReload();
}
