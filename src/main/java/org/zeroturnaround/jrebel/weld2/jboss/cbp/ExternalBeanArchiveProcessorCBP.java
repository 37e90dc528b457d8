/*
 * Inside ExternalBeanArchiveProcessor.deploy, sets the jrExternal field on each newly built
 * BeanDeploymentArchiveImpl. That field is added by JbossBeanDeploymentArchiveCBP, and when it is
 * set, that archive's jrGetChanges skips the per-class reload check.
 */
package org.zeroturnaround.jrebel.weld2.jboss.cbp;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.expr.ExprEditor;
import javassist.expr.NewExpr;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/**
 * Joins ExternalBeanArchiveProcessor to JbossBeanDeploymentArchiveCBP: external module archives
 * are flagged jrExternal, so only their beans.xml is watched.
 */
public class ExternalBeanArchiveProcessorCBP extends JavassistClassBytecodeProcessor {

  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    ctClass.getDeclaredMethod("deploy").instrument(new ExprEditor() {
      public void edit(NewExpr e) throws CannotCompileException {
        // Only constructions of this exact class are edited; other new expressions in deploy stay
        // as they are.
        if ("org.jboss.as.weld.deployment.BeanDeploymentArchiveImpl".equals(e.getClassName())) {
          // The flag is set by reflection and failures are swallowed, so an archive class without
          // the field simply stays unflagged.
          e.replace("$_ = $proceed($$);"
              + "try { $_.getClass().getField(\"jrExternal\").setBoolean($_, true); } catch (Throwable t) { }");
        }
      }
    });
  }
}
