package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/**
 * Joins classic WebSphere's CDIArchiveImpl to the bean archive rescan as AbstractClassicCDIArchiveCBP does: class-name
 * sets it returns are modifiable copies.
 */
public class WasArchiveImplCBP extends AbstractClassicCDIArchiveCBP {
}
