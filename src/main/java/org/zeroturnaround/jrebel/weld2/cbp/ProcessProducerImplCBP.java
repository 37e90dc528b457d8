package org.zeroturnaround.jrebel.weld2.cbp;

/**
 * Joins ProcessProducerImpl to Weld2Reloader as AfterBeanDiscoveryImplCBP does: for producers of
 * classes deployed after start, get/setProducer work without the outside-observer-notification
 * check throwing.
 */
public class ProcessProducerImplCBP extends AfterBeanDiscoveryImplCBP {
}
