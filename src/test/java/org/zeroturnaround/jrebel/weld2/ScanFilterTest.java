/*
 * Builds three exploded archives, each with META-INF/beans.xml: b without rebel.xml, a whose
 * rebel.xml names b's path, and c whose rebel.xml names a path no archive has. Weld's servlet
 * scanner runs over a loader of a, b and c and must return only b and c, in class path order.
 */
package org.zeroturnaround.jrebel.weld2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import javax.servlet.ServletContext;

import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.environment.deployment.discovery.BeanArchiveScanner.ScanResult;
import org.jboss.weld.environment.servlet.deployment.WebAppBeanArchiveScanner;
import org.jboss.weld.resources.ClassLoaderResourceLoader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A scanned archive whose rebel.xml maps it only to another scanned archive is dropped. */
public class ScanFilterTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void dropsArchiveMappedToAnother() throws Exception {
    File b = archive(null), a = archive(b.getPath()), c = archive("/nowhere");
    // With a null parent, the application class path stays out, so only these three roots hold a
    // beans.xml.
    ClassLoader loader = new URLClassLoader(new URL[] { a.toURI().toURL(), b.toURI().toURL(), c.toURI().toURL() }, null);
    // Every ServletContext method returns null; one with a primitive return type would throw, so
    // the scan must not call such a method.
    ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class }, (proxy, m, args) -> null);
    List<ScanResult> results = new WebAppBeanArchiveScanner(new ClassLoaderResourceLoader(loader), new WeldBootstrap(), context).scan();
    assertEquals(2, results.size());
    assertEquals(b.getPath(), results.get(0).getBeanArchiveRef());
    // c stays because its rebel.xml points at no scanned archive.
    assertEquals(c.getPath(), results.get(1).getBeanArchiveRef());
  }

  private File archive(String rebelDir) throws Exception {
    File dir = tmp.newFolder();
    new File(dir, "META-INF").mkdir();
    Files.write(new File(dir, "META-INF/beans.xml").toPath(), "<beans/>".getBytes());
    if (rebelDir != null) {
      // A minimal rebel.xml with a single classpath dir entry.
      Files.write(new File(dir, "rebel.xml").toPath(), ("<application><classpath><dir name=\"" + rebelDir + "\"/></classpath></application>").getBytes());
    }
    return dir;
  }
}
