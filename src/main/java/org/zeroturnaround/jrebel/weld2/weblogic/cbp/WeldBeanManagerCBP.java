package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's WeldBeanManager wrapper to Weld2Reloader as CDIUtilsCBP does.
 */
public class WeldBeanManagerCBP extends CDIUtilsCBP {
}
