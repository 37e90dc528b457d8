package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/** Liberty's LibertyScanningUtils: as AbstractClassicCDIArchiveCBP. */
public class LibertyScanningUtilsCBP extends AbstractClassicCDIArchiveCBP {
}
