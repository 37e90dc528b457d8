/*
 * Given by a WebLogic archive to its companion: scans the archive again and returns the class
 * names it finds.
 */
package org.zeroturnaround.jrebel.weld2.weblogic;

import java.util.List;

public interface JrBeanRescanCallback {
    List<String> rescan();
}
