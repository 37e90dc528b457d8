package org.zeroturnaround.jrebel.weld2.cbp;

/**
 * Joins ProcessAnnotatedTypeImpl to Weld2Reloader like AfterBeanDiscoveryImplCBP, through its
 * manager field.
 */
public class ProcessAnnotatedTypeImplCBP extends AfterBeanDiscoveryImplCBP {
  {
    manager = "manager";
  }
}
