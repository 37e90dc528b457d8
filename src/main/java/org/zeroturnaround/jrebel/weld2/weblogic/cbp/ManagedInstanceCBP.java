package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's ManagedInstance (injection of managed objects) to Weld2Reloader as CDIUtilsCBP does: each method given a bean manager
 * (as a parameter, or through a bean manager field) first runs reloadIfChanged on it.
 */
public class ManagedInstanceCBP extends CDIUtilsCBP {
}
