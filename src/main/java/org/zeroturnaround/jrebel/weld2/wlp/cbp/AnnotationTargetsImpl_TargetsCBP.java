package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/**
 * Joins WebSphere's AnnotationTargetsImpl_Targets to the bean archive rescan as AbstractClassicCDIArchiveCBP does: class-name
 * sets it returns are modifiable copies.
 */
public class AnnotationTargetsImpl_TargetsCBP extends AbstractClassicCDIArchiveCBP {
}
