package org.zeroturnaround.jrebel.weld2.wlp.cbp;

/** WebSphere's WebSphereCDIDeploymentImpl: bean managers as CDIContainerImplCBP does. */
public class WebSphereCDIDeploymentImplCBP extends CDIContainerImplCBP {
}
