/*
 * Makes AbstractDiscoveryStrategy implement JrDiscoveryStrategy with two added methods: one
 * returns its resourceLoader field and one delegates to performDiscovery. It also appends a step
 * to performDiscovery that hands each discovered archive this strategy through jrInitUtil.
 */
package org.zeroturnaround.jrebel.weld2.cbp;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins AbstractDiscoveryStrategy to JrDiscoveryStrategy; archives found outside a rescan get
 * their WeldBeanDeploymentArchiveUtil (jrInitUtil).
 */
public class AbstractDiscoveryStrategyCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.addInterface(cp.get("org.jboss.weld.environment.deployment.JrDiscoveryStrategy"));
    ctClass.addMethod(CtNewMethod.make(
        "public org.jboss.weld.resources.spi.ResourceLoader jrGetResourceLoader() { return resourceLoader; }", ctClass));
    ctClass.addMethod(CtNewMethod.make(
        "public java.util.Set jrPerformDiscovery() { return performDiscovery(); }", ctClass));
    // jrInitUtil comes from WeldBeanDeploymentArchiveCBP, unseen by this pool: reflection.
    CtMethod m = ctClass.getDeclaredMethod("performDiscovery");
    // $_ is the returned set and $0 is this strategy. The step runs only after a normal return and
    // is skipped for a null result or while a rescan is active, so archives found during a rescan
    // are not initialized again; reflection errors are not caught here.
    m.insertAfter(
        "if ($_ != null && !org.jboss.weld.WeldBeanDeploymentArchiveUtil.isRescanActive()) {" +
        "  java.util.Iterator it = $_.iterator();" +
        "  while (it.hasNext()) {" +
        "    Object a = it.next();" +
        "    a.getClass().getMethod(\"jrInitUtil\", new Class[] { org.jboss.weld.environment.deployment.JrDiscoveryStrategy.class })" +
        "        .invoke(a, new Object[] { $0 });" +
        "  }" +
        "}");
  }
}
