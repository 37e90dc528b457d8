package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/**
 * Joins WebSphere's WebSphereCDIDeploymentImpl to Weld2Reloader as CDIContainerImplCBP does: each
 * bean manager it hands out first runs reloadIfChanged.
 */
public class WebSphereCDIDeploymentImplCBP extends CDIContainerImplCBP {
}
