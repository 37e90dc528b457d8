package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/**
 * Joins Liberty's ArchiveImpl and CDIArchiveImpl to the bean archive rescan as AbstractClassicCDIArchiveCBP does: class-name
 * sets it returns are modifiable copies.
 */
public class WlpArchiveImplCBP extends AbstractClassicCDIArchiveCBP {
}
