/*
 * Checks that Weld2Plugin's checkDependencies returns false when the resource source finds no
 * class, and that BeanManagerImpl implements JrBeanManagerImpl. Checks that preinit registers a
 * processor for org.jboss.weld.Weld as well as every class name already registered.
 */
package org.zeroturnaround.javarebel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.weld.bootstrap.JrBeanManagerImpl;
import org.jboss.weld.manager.BeanManagerImpl;
import org.junit.Test;
import org.zeroturnaround.jrebel.weld2.Weld2Plugin;

/** The agent started the plug-in, which patched Weld's classes as they loaded. */
public class PluginStartTest {
  @Test public void startsWithWeldAndPatchesItsClasses() {
    Weld2Plugin plugin = new Weld2Plugin();
    assertFalse(plugin.checkDependencies(getClass().getClassLoader(), name -> null));
    assertTrue(JrBeanManagerImpl.class.isAssignableFrom(BeanManagerImpl.class));
    // This copy is taken before clearing because the finally block restores the agent's
    // registrations from it for later tests.
    Map<String, List<ClassBytecodeProcessor>> registered = new HashMap<>(Agent.PROCESSORS);
    assertFalse(registered.containsKey("org.jboss.weld.Weld"));
    try {
      Agent.PROCESSORS.clear();
      System.setProperty("rebel.enable_test_hacks", "true");
      plugin.preinit();
      // After clearing, preinit alone must register again every class name that was there before.
      assertTrue(Agent.PROCESSORS.keySet().containsAll(registered.keySet()));
      assertTrue(Agent.PROCESSORS.containsKey("org.jboss.weld.Weld"));
    } finally {
      System.clearProperty("rebel.enable_test_hacks");
      Agent.PROCESSORS.clear();
      Agent.PROCESSORS.putAll(registered);
    }
  }
}
