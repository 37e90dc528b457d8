package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/** Liberty's ArchiveImpl and CDIArchiveImpl: as AbstractClassicCDIArchiveCBP. */
public class WlpArchiveImplCBP extends AbstractClassicCDIArchiveCBP {
}
