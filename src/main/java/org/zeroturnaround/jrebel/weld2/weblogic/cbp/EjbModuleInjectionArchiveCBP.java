package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's EjbModuleInjectionArchive (an EJB jar) to JrInjectionArchiveCompanion as
 * WebModuleInjectionArchiveCBP does, with an EJB jar companion.
 */
public class EjbModuleInjectionArchiveCBP extends WebModuleInjectionArchiveCBP {

  protected String create(String file) {
    return "JrInjectionArchiveCompanion.createEjbJarCompanion(null, s, " + file + ")";
  }
}
