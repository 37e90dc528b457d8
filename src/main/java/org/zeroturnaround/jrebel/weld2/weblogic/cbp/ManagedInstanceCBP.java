package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's ManagedInstance (injection of managed objects) to Weld2Reloader as CDIUtilsCBP does.
 */
public class ManagedInstanceCBP extends CDIUtilsCBP {
}
