/*
 * Compiles small classes of package p into one temporary directory that has a beans.xml. Weld SE
 * starts on the first call, through a loader over that directory. The tests then recompile classes
 * or rewrite beans.xml while the container runs, and check each change through a fresh lookup. The
 * changes are a new specializing or alternative subclass, an added injection, producer and
 * observer, a moved @AroundInvoke, and an alternative enabled in beans.xml.
 */
package org.zeroturnaround.jrebel.weld2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import javax.tools.ToolProvider;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A Weld SE application whose class files and beans.xml change while it runs. */
public class WeldSeReloadTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private File dir;
  private URLClassLoader loader;
  private WeldContainer container;

  /**
   * Relies on each test having started the container through call.
   */
  @After public void stop() {
    container.shutdown();
  }

  private void compile(String... sources) throws Exception {
    // The first compile creates the directory and a beans.xml with discovery mode all, so every
    // class compiled later is a bean candidate.
    if (dir == null) {
      dir = tmp.newFolder();
      beansXml("");
    }
    for (String source : sources) {
      // The file must be named after the first type name after class or interface; for example,
      // "public @interface Log { }" matches "interface Log" and gives Log.java.
      File java = new File(tmp.newFolder(), source.replaceAll("(?s).*?(?:class|interface) (\\w+).*", "$1.java"));
      // The package and wildcard imports are prepended, so sources use bare names such as Inject
      // or Alternative.
      Files.write(java.toPath(), ("package p; import javax.inject.*; import javax.interceptor.*; import javax.enterprise.inject.*; " + source).getBytes());
      // dir is on the class path so a source can extend earlier classes, as S extends G; 0 means
      // javac succeeded.
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), java.getPath()));
      // Two seconds ahead makes the file newer than the time recorded at load, even with
      // whole-second timestamps.
      new File(dir, "p/" + java.getName().replace(".java", ".class")).setLastModified(System.currentTimeMillis() + 2000);
    }
  }

  private void beansXml(String body) throws Exception {
    File xml = new File(dir, "META-INF/beans.xml");
    xml.getParentFile().mkdirs();
    Files.write(xml.toPath(), ("<beans bean-discovery-mode=\"all\" version=\"1.1\">" + body + "</beans>").getBytes());
    xml.setLastModified(System.currentTimeMillis() + 2000);
  }

  private Object call(String className, String method) throws Exception {
    // The container starts only on the first call, so classes compiled before it are found by the
    // initial scan and later ones only by reloading.
    if (container == null) {
      loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader()) {
        public URL getResource(String name) { // its root first, as when it leads the class path
          return name.isEmpty() ? findResource(name) : super.getResource(name);
        }
      };
      container = new Weld().setClassLoader(loader).initialize();
    }
    Object bean = container.select(loader.loadClass(className)).get();
    return bean.getClass().getMethod(method).invoke(bean);
  }

  @Test public void newClassBecomesBean() throws Exception {
    compile("public class G { public String hi() { return \"g\"; } }");
    assertEquals("g", call("p.G", "hi"));
    compile("@Specializes public class S extends G { public String hi() { return \"s\"; } }");
    assertEquals("s", call("p.G", "hi"));
    compile("@Alternative @javax.annotation.Priority(1) public class N extends S { public String hi() { return \"n\"; } }");
    assertEquals("n", call("p.G", "hi"));
  }

  @Test public void changedClassIsInjectedAndObservedOnce() throws Exception {
    // One source is compiled twice: first with every %s empty, then with @Inject on b, @Produces
    // on n and @Observes on s.
    String a = "@javax.enterprise.context.ApplicationScoped public class A { %s B b; int seen; %s Long n() { return 7L; }"
        + " public void on(%s String s) { seen++; } public Object b() { return b; } public int seen() { return seen; } }";
    compile("public class B { }", String.format(a, "", "", ""));
    assertEquals(null, call("p.A", "b"));
    compile(String.format(a, "@Inject", "@Produces", "@javax.enterprise.event.Observes"));
    container.getBeanManager().fireEvent("x");
    assertEquals(1, call("p.A", "seen"));
    assertEquals("p.B", call("p.A", "b").getClass().getName());
    assertEquals(7L, (long) container.select(Long.class).get());
  }

  @Test public void changedInterceptorApplies() throws Exception {
    String l = "@Log @Interceptor public class L { %s public Object a(InvocationContext c) throws Exception { return \"a\" + c.proceed(); }"
        + " %s public Object b(InvocationContext c) throws Exception { return \"b\" + c.proceed(); } }";
    // The first L intercepts with a and the second with b, so "ag" and then "bg" show which method
    // applies.
    compile("@InterceptorBinding @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Log { }",
        String.format(l, "@AroundInvoke", ""), "@Log public class G { public String hi() { return \"g\"; } }");
    // This is written before the container starts, because call has not run yet.
    beansXml("<interceptors><class>p.L</class></interceptors>");
    assertEquals("ag", call("p.G", "hi"));
    compile(String.format(l, "", "@AroundInvoke"));
    assertEquals("bg", call("p.G", "hi"));
  }

  @Test public void beansXmlEnablesAlternative() throws Exception {
    compile("public class G { public String hi() { return \"g\"; } }", "@Alternative public class H extends G { public String hi() { return \"h\"; } }");
    assertEquals("g", call("p.G", "hi"));
    // H is an alternative, so G resolves to G until beans.xml lists H.
    beansXml("<alternatives><class>p.H</class></alternatives>");
    assertEquals("h", call("p.G", "hi"));
  }
}
