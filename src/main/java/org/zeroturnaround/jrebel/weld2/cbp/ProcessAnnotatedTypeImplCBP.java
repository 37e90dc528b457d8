package org.zeroturnaround.jrebel.weld2.cbp;

/**
 * Joins ProcessAnnotatedTypeImpl to Weld2Reloader like AfterBeanDiscoveryImplCBP (through its
 * manager field): for classes deployed after start, extensions may use the event.
 */
public class ProcessAnnotatedTypeImplCBP extends AfterBeanDiscoveryImplCBP {
  {
    manager = "manager";
  }
}
