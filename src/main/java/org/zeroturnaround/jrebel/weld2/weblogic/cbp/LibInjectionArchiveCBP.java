package org.zeroturnaround.jrebel.weld2.weblogic.cbp;

/**
 * Joins WebLogic's WEB-INF/lib and embedded library archives (jars: META-INF/beans.xml) to
 * JrInjectionArchiveCompanion as EjbModuleInjectionArchiveCBP does.
 */
public class LibInjectionArchiveCBP extends EjbModuleInjectionArchiveCBP {
}
