package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's InjectionArchiveInfo to Weld2Reloader as CDIUtilsCBP does.
 */
public class InjectionArchiveInfoCBP extends CDIUtilsCBP {
}
