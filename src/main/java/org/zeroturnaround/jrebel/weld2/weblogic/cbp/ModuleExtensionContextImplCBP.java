package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's EJB ModuleExtensionContextImpl to Weld2Reloader as CDIUtilsCBP does.
 */
public class ModuleExtensionContextImplCBP extends CDIUtilsCBP {
}
