/*
 * Builds an EJB-jar companion over one temporary directory that holds META-INF/beans.xml, with its
 * rescan callback listing classes through appendRebelClasses. Adding a class file must call for a
 * rescan, addNewClasses must name that class, and reset must clear both. Then a later beans.xml
 * timestamp must register with the beans.xml monitor until the monitor's own reset.
 */
package org.zeroturnaround.jrebel.weld2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.javarebel.RebelSource;
import org.zeroturnaround.jrebel.weld2.weblogic.JrInjectionArchiveCompanion;

/** The WebLogic archive companion, and the rules of BdaClasspathManager and BeansXmlMonitor that every archive rests on. */
public class ArchiveCompanionTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void addedClassReachesRescanAndBeansXmlChangeIsSeen() throws Exception {
    File dir = tmp.newFolder();
    File beansXml = new File(dir, "META-INF/beans.xml");
    beansXml.getParentFile().mkdirs();
    beansXml.createNewFile();
    final JrInjectionArchiveCompanion companion = JrInjectionArchiveCompanion.createEjbJarCompanion(null, new RebelSource[] { new RebelSource(dir) }, null);
    companion.setRescanCallback(() -> {
      List<String> names = new ArrayList<>();
      companion.appendRebelClasses(names);
      return names;
    });
    // rebel.xml is not a class file, so adding it must not call for a rescan.
    new File(dir, "rebel.xml").createNewFile();
    assertFalse(companion.isRescanNeeded());
    new File(dir, "p").mkdir();
    // An empty file is enough, because only its path, p/N.class, becomes the class name p.N.
    new File(dir, "p/N.class").createNewFile();
    assertTrue(companion.isRescanNeeded());
    List<String> found = new ArrayList<>();
    companion.addNewClasses(found);
    assertEquals(Arrays.asList("p.N"), found);
    companion.reset();
    assertFalse(companion.isRescanNeeded());
    assertFalse(companion.getBeansXMLMonitor().hasChanged());
    // Two seconds ahead keeps the change visible on file systems that store times in whole
    // seconds.
    beansXml.setLastModified(System.currentTimeMillis() + 2000);
    assertTrue(companion.getBeansXMLMonitor().hasChanged());
    companion.getBeansXMLMonitor().reset();
    assertFalse(companion.getBeansXMLMonitor().hasChanged());
  }
}
