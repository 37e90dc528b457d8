package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's WEB-INF/lib and embedded library archives to JrInjectionArchiveCompanion as
 * WebModuleInjectionArchiveCBP does.
 */
public class LibInjectionArchiveCBP extends WebModuleInjectionArchiveCBP {
}
