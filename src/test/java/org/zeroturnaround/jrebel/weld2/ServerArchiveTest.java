/*
 * Creates WildFly's BeanDeploymentArchiveImpl with no classes and an explicit beans.xml, and
 * checks that its class implements JrBeanDeploymentArchive. After jrAddDir adds the directory, the
 * test walks through four steps: first no change, then a newer beans.xml reported with this
 * archive, then a clear result after jrChangesApplied, then a copied class file reported as new.
 */
package org.zeroturnaround.jrebel.weld2;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.jboss.as.weld.deployment.BeanDeploymentArchiveImpl;
import org.jboss.weld.bootstrap.JrBeanDeploymentArchive;
import org.jboss.weld.xml.BeansXmlParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WildFly's archive, patched through the agent, reports an added class file and its changed beans.xml. */
public class ServerArchiveTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void wildflyArchiveTracksChanges() throws Exception {
    File dir = tmp.newFolder(), xml = new File(dir, "beans.xml");
    Files.write(xml.toPath(), "<beans/>".getBytes());
    Object o = new BeanDeploymentArchiveImpl(Collections.<String>emptySet(), new BeansXmlParser().parse(xml.toURI().toURL()), null, "a", BeanDeploymentArchiveImpl.BeanArchiveType.EXPLICIT) {
      public ClassLoader getClassLoader() { // the module's, which the test has none of
        return ServerArchiveTest.class.getClassLoader();
      }
    };
    assertTrue(o instanceof JrBeanDeploymentArchive);
    JrBeanDeploymentArchive a = (JrBeanDeploymentArchive) o;
    // The method is called by reflection because BeanDeploymentArchiveImpl declares no such method
    // at compile time.
    o.getClass().getMethod("jrAddDir", File.class).invoke(o, dir);
    assertNull(a.jrGetChanges());
    xml.setLastModified(xml.lastModified() + 2000);
    assertSame(a, a.jrGetChanges().getArchive());
    a.jrChangesApplied();
    assertNull(a.jrGetChanges());
    File added = new File(dir, "org/zeroturnaround/jrebel/weld2/ServerArchiveTest.class");
    added.getParentFile().mkdirs();
    // The test copies its own class file, so the new name resolves to the loaded test class, which
    // gives the singleton of getClass().
    Files.copy(getClass().getResourceAsStream("ServerArchiveTest.class"), added.toPath());
    assertEquals(Collections.singleton(getClass()), a.jrGetChanges().getNewClasses());
  }
}
