package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/** WebSphere's AnnotationTargetsImpl_Targets: as AbstractClassicCDIArchiveCBP. */
public class AnnotationTargetsImpl_TargetsCBP extends AbstractClassicCDIArchiveCBP {
}
