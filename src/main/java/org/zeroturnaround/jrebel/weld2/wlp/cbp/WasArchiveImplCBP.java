package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/** Classic WebSphere's CDIArchiveImpl: as AbstractClassicCDIArchiveCBP. */
public class WasArchiveImplCBP extends AbstractClassicCDIArchiveCBP {
}
