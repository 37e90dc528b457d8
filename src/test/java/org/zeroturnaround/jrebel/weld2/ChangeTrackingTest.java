package org.zeroturnaround.jrebel.weld2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.jboss.weld.bootstrap.BdaClasspathManager;
import org.jboss.weld.bootstrap.BeansXmlMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the change tracking of every bean archive rests on. */
public class ChangeTrackingTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void onlyAddedClassFilesAskForRescanUntilReset() throws Exception {
    File dir = tmp.newFolder();
    BdaClasspathManager manager = new BdaClasspathManager();
    manager.addDir(dir);
    new File(dir, "rebel.xml").createNewFile();
    assertFalse(manager.needsRescan());
    new File(dir, "p").mkdir();
    new File(dir, "p/A.class").createNewFile();
    assertTrue(manager.needsRescan());
    manager.reset();
    assertFalse(manager.needsRescan());
  }

  @Test public void beansXmlChangeIsSeenUntilReset() throws Exception {
    File xml = tmp.newFile();
    BeansXmlMonitor monitor = BeansXmlMonitor.create(Collections.singleton(xml.toURI().toURL()));
    assertFalse(monitor.hasChanged());
    xml.setLastModified(System.currentTimeMillis() + 2000);
    assertTrue(monitor.hasChanged());
    monitor.reset();
    assertFalse(monitor.hasChanged());
    assertFalse(BeansXmlMonitor.EMPTY_MONITOR.hasChanged());
  }
}
