package org.zeroturnaround.jrebel.weld2.cbp;

/**
 * Joins ProcessProducerImpl to Weld2Reloader like AfterBeanDiscoveryImplCBP: get/setProducer
 * work for classes deployed after start.
 */
public class ProcessProducerImplCBP extends AfterBeanDiscoveryImplCBP {
}
