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

/** Job 8: WildFly's archive, patched through the agent, reports its changed beans.xml until applied. */
public class ServerArchiveTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void wildflyArchiveTracksChanges() throws Exception {
    File xml = tmp.newFile("beans.xml");
    Files.write(xml.toPath(), "<beans/>".getBytes());
    Object o = new BeanDeploymentArchiveImpl(Collections.<String>emptySet(), new BeansXmlParser().parse(xml.toURI().toURL()), null, "a", BeanDeploymentArchiveImpl.BeanArchiveType.EXPLICIT);
    assertTrue(o instanceof JrBeanDeploymentArchive);
    JrBeanDeploymentArchive a = (JrBeanDeploymentArchive) o;
    assertNull(a.jrGetChanges());
    xml.setLastModified(xml.lastModified() + 2000);
    assertSame(a, a.jrGetChanges().getArchive());
    a.jrChangesApplied();
    assertNull(a.jrGetChanges());
  }
}
