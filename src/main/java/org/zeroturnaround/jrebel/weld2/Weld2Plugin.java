/*
 * Registers integration processors with one JRebel Javassist proxy integration, so that named Weld
 * classes and named application-server CDI classes are handed to a processor when they are loaded.
 * preinit gets that integration from getJavassistProxyIntegration, which first passes it a fixed
 * list of class names through addImplicidImports. preinit then pairs each target class name, or
 * group of names, with a new processor instance. checkDependencies makes the plugin depend on two
 * Weld class resources being visible, and the other methods return fixed descriptive strings or
 * null. The class holds no instance fields, so nothing survives between calls except what the
 * integration object keeps.
 */
package org.zeroturnaround.jrebel.weld2;

import static org.zeroturnaround.javarebel.integration.util.ClassLoaderLocalUtil.bind;
import static org.zeroturnaround.javarebel.integration.util.WeakUtil.weak;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.javarebel.integration.support.AvoidDuplicatePatchingCBP;
import org.zeroturnaround.javarebel.integration.support.JavassistProxyIntegration;
import org.zeroturnaround.jrebel.weld2.cbp.AbstractBeanDeployerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.AbstractBoundContextCBP;
import org.zeroturnaround.jrebel.weld2.cbp.AbstractClassBeanCBP;
import org.zeroturnaround.jrebel.weld2.cbp.AbstractContainerEventCBP;
import org.zeroturnaround.jrebel.weld2.cbp.AbstractDiscoveryStrategyCBP;
import org.zeroturnaround.jrebel.weld2.cbp.AfterBeanDiscoveryImplCBP;
import org.zeroturnaround.jrebel.weld2.cbp.AnnotatedTypeIdentifierCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BackedAnnotatedTypeCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BeanDeployerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BeanDeployerEnvironmentCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BeanDeploymentArchiveMappingCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BeanDeploymentCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BeanInjectionTargetCBP;
import org.zeroturnaround.jrebel.weld2.cbp.BeanManagerImplCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ClassTransformerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.CommonBeanCBP;
import org.zeroturnaround.jrebel.weld2.cbp.DefaultInjectorCBP;
import org.zeroturnaround.jrebel.weld2.cbp.DeploymentVisitorCBP;
import org.zeroturnaround.jrebel.weld2.cbp.EjbDescriptorsCBP;
import org.zeroturnaround.jrebel.weld2.cbp.EnhancedAnnotatedTypeImplCBP;
import org.zeroturnaround.jrebel.weld2.cbp.FieldInjectionPointCBP;
import org.zeroturnaround.jrebel.weld2.cbp.FileSystemBeanArchiveHandlerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.GlobalEnablementBuilderCBP;
import org.zeroturnaround.jrebel.weld2.cbp.InterceptionModelInitializerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.InternalEjbDescriptorCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ManagedBeanCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ProcessAnnotatedTypeImplCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ProcessProducerImplCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ProducerMethodIdentifierCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ProxyFactoryCBP;
import org.zeroturnaround.jrebel.weld2.cbp.RIBeanCBP;
import org.zeroturnaround.jrebel.weld2.cbp.ReflectionsCBP;
import org.zeroturnaround.jrebel.weld2.cbp.SessionBeanCBP;
import org.zeroturnaround.jrebel.weld2.cbp.SpecializationAndEnablementRegistryCBP;
import org.zeroturnaround.jrebel.weld2.cbp.URLScannerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.UnbackedAnnotatedTypeCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WebAppBeanArchiveScannerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WebAppBeanDeploymentArchiveCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldBeanDeploymentArchiveCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldBootstrapCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldInitialListenerCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldRuntimeCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldStartupCBP;
import org.zeroturnaround.jrebel.weld2.cbp.WeldTerminalListenerCBP;
import org.zeroturnaround.jrebel.weld2.glassfish.cbp.GlassfishBeanDeploymentArchiveCBP;
import org.zeroturnaround.jrebel.weld2.glassfish.cbp.GlassfishEjbDescriptorImplCBP;
import org.zeroturnaround.jrebel.weld2.glassfish.cbp.GlassfishWeldDeployerCBP;
import org.zeroturnaround.jrebel.weld2.glassfish.cbp.JCDIServiceImplCBP;
import org.zeroturnaround.jrebel.weld2.jboss.cbp.BeanArchiveProcessorCBP;
import org.zeroturnaround.jrebel.weld2.jboss.cbp.ContainerLifecycleEventPreloaderCBP;
import org.zeroturnaround.jrebel.weld2.jboss.cbp.ExternalBeanArchiveProcessorCBP;
import org.zeroturnaround.jrebel.weld2.jboss.cbp.JbossBeanDeploymentArchiveCBP;
import org.zeroturnaround.jrebel.weld2.jboss.cbp.WeldAnnotationDiscoveryCBP;
import org.zeroturnaround.jrebel.weld2.jboss.cbp.WeldClassFileServicesCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.BasicBeanDeploymentArchiveCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.CDIUtilsCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.EjbModuleInjectionArchiveCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.InjectionArchiveInfoCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.LibInjectionArchiveCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.ManagedInstanceCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.ModuleExtensionContextImplCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.WebModuleInjectionArchiveCBP;
import org.zeroturnaround.jrebel.weld2.weblogic.cbp.WeldBeanManagerCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.AbstractClassicCDIArchiveCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.AnnotationTargetsImpl_TargetsCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.BDAFactoryCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.CDIContainerImplCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.LibertyScanningUtilsCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.WasArchiveImplCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.WebSphereCDIDeploymentImplCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.WlpArchiveImplCBP;
import org.zeroturnaround.jrebel.weld2.wlp.cbp.WlpBeanDeploymentArchiveImplCBP;

/**
 * Implements the JRebel Plugin interface without fields. Every processor created in preinit is
 * handed straight to the integration object, and this class keeps no reference to it.
 */
public class Weld2Plugin implements Plugin {

  /**
   * A public static final String initialised with a literal is a compile-time constant, so other
   * classes that read it get the value copied in when they are compiled. Changing it means
   * recompiling those classes too.
   */
  public static final String PRODUCT_PREFIX = "Weld2";

  /**
   * Every registration goes to a single integration instance, so the implicit names set in
   * getJavassistProxyIntegration cover all of them. Target classes are named only as strings, so
   * the compiler does not check that they exist. Four call shapes appear: the class loader first
   * and then a bare processor; no class loader and a processor wrapped by weak and bind; no class
   * loader and a bare or duplicate-guarded processor; and array forms of these that share one
   * processor across several names.
   */
  public void preinit() {
    // The plugin's own class loader. It is passed either as the first argument of
    // addIntegrationProcessor or as the second argument of bind, depending on the registration
    // form used below.
    ClassLoader cl = Weld2Plugin.class.getClassLoader();
    // Built once and reused for every call below, so the name list set on it applies to each
    // processor registered in this method.
    Integration integration = getJavassistProxyIntegration();

    // Core org.jboss.weld classes use the form that takes the class loader first and a bare
    // processor instance, with one new processor per target name.
    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.CommonBean", new CommonBeanCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.ManagedBean", new ManagedBeanCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.SessionBean", new SessionBeanCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.AbstractClassBean", new AbstractClassBeanCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.RIBean", new RIBeanCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.ProducerMethodIdentifier", new ProducerMethodIdentifierCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.BeanDeploymentArchiveMapping", new BeanDeploymentArchiveMappingCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.WeldStartup", new WeldStartupCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.WeldBootstrap", new WeldBootstrapCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.WeldRuntime", new WeldRuntimeCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.annotated.slim.AnnotatedTypeIdentifier", new AnnotatedTypeIdentifierCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.events.ProcessAnnotatedTypeImpl", new ProcessAnnotatedTypeImplCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.servlet.deployment.WebAppBeanDeploymentArchive", new WebAppBeanDeploymentArchiveCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.BeanDeployment", new BeanDeploymentCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.manager.BeanManagerImpl", new BeanManagerImplCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.deployment.WeldBeanDeploymentArchive", new WeldBeanDeploymentArchiveCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.deployment.discovery.AbstractDiscoveryStrategy", new AbstractDiscoveryStrategyCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.servlet.deployment.WebAppBeanArchiveScanner", new WebAppBeanArchiveScannerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.deployment.discovery.FileSystemBeanArchiveHandler", new FileSystemBeanArchiveHandlerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.servlet.deployment.URLScanner", new URLScannerCBP());

    // Two classes share the simple name URLScanner, one in the servlet deployment package and one
    // in the se discovery package. The processor for the se one is written fully qualified because
    // the import already uses the simple name URLScannerCBP for the servlet processor.
    integration.addIntegrationProcessor(cl, "org.jboss.weld.environment.se.discovery.url.URLScanner", new org.zeroturnaround.jrebel.weld2.se.cbp.URLScannerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.AbstractBeanDeployer", new AbstractBeanDeployerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.SpecializationAndEnablementRegistry", new SpecializationAndEnablementRegistryCBP());

    // Array form. A single WeldInitialListenerCBP object is registered for both listener names, so
    // that one instance must cope with whichever of the two classes it is given.
    integration.addIntegrationProcessor(cl, new String[] { "org.jboss.weld.servlet.WeldInitialListener", "org.jboss.weld.servlet.WeldListener" }, new WeldInitialListenerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.servlet.WeldTerminalListener", new WeldTerminalListenerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.events.AbstractContainerEvent", new AbstractContainerEventCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.DeploymentVisitor", new DeploymentVisitorCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.BeanDeployerEnvironment", new BeanDeployerEnvironmentCBP());

    // One BeanDeployerCBP instance covers both deployer classes. ConcurrentBeanDeployer is also
    // one of the two classes that checkDependencies requires.
    integration.addIntegrationProcessor(cl, new String[] { "org.jboss.weld.bootstrap.BeanDeployer", "org.jboss.weld.bootstrap.ConcurrentBeanDeployer" }, new BeanDeployerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.injection.producer.DefaultInjector", new DefaultInjectorCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.resources.ClassTransformer", new ClassTransformerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.annotated.enhanced.jlr.EnhancedAnnotatedTypeImpl", new EnhancedAnnotatedTypeImplCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.annotated.slim.backed.BackedAnnotatedType", new BackedAnnotatedTypeCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.annotated.slim.unbacked.UnbackedAnnotatedType", new UnbackedAnnotatedTypeCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.injection.producer.InterceptionModelInitializer", new InterceptionModelInitializerCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.injection.producer.BeanInjectionTarget", new BeanInjectionTargetCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.enablement.GlobalEnablementBuilder", new GlobalEnablementBuilderCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bootstrap.events.AfterBeanDiscoveryImpl", new AfterBeanDiscoveryImplCBP());

    // Form change: there is no class loader argument, and the processor is layered from the inside
    // out. The concrete processor goes inside AvoidDuplicatePatchingCBP, that is passed to bind
    // together with cl, and weak wraps the result as the outermost layer. The following
    // org.jboss.as and org.jboss.weld event registrations use the same layering.
    integration.addIntegrationProcessor("org.jboss.as.weld.deployment.BeanDeploymentArchiveImpl", weak(bind(new AvoidDuplicatePatchingCBP(new JbossBeanDeploymentArchiveCBP()), cl)));

    integration.addIntegrationProcessor("org.jboss.as.weld.deployment.processors.BeanArchiveProcessor$ResourceRootHandler", weak(bind(new AvoidDuplicatePatchingCBP(new BeanArchiveProcessorCBP()), cl)));

    integration.addIntegrationProcessor("org.jboss.as.weld.deployment.processors.ExternalBeanArchiveProcessor", weak(bind(new AvoidDuplicatePatchingCBP(new ExternalBeanArchiveProcessorCBP()), cl)));

    integration.addIntegrationProcessor("org.jboss.weld.bootstrap.events.ContainerLifecycleEventPreloader", weak(bind(new AvoidDuplicatePatchingCBP(new ContainerLifecycleEventPreloaderCBP()), cl)));

    integration.addIntegrationProcessor("org.jboss.as.weld.discovery.WeldAnnotationDiscovery", weak(bind(new AvoidDuplicatePatchingCBP(new WeldAnnotationDiscoveryCBP()), cl)));

    integration.addIntegrationProcessor("org.jboss.as.weld.discovery.WeldClassFileServices", weak(bind(new AvoidDuplicatePatchingCBP(new WeldClassFileServicesCBP()), cl)));

    // ProcessProducerImpl is both a processing target here and one of the names given to
    // addImplicidImports in getJavassistProxyIntegration.
    integration.addIntegrationProcessor("org.jboss.weld.bootstrap.events.ProcessProducerImpl", weak(bind(new AvoidDuplicatePatchingCBP(new ProcessProducerImplCBP()), cl)));

    // The org.glassfish.weld registrations use the one-argument bind, with no class loader and no
    // AvoidDuplicatePatchingCBP layer, but they are still wrapped by weak.
    integration.addIntegrationProcessor("org.glassfish.weld.BeanDeploymentArchiveImpl", weak(bind(new GlassfishBeanDeploymentArchiveCBP())));

    integration.addIntegrationProcessor("org.glassfish.weld.services.JCDIServiceImpl", weak(bind(new JCDIServiceImplCBP())));

    integration.addIntegrationProcessor("org.glassfish.weld.ejb.EjbDescriptorImpl", weak(bind(new GlassfishEjbDescriptorImplCBP())));

    integration.addIntegrationProcessor("org.glassfish.weld.WeldDeployer", weak(bind(new GlassfishWeldDeployerCBP())));

    // The com.ibm.ws.cdi.impl registrations follow the same weak(bind(processor)) shape as the
    // org.glassfish.weld ones above.
    integration.addIntegrationProcessor("com.ibm.ws.cdi.impl.weld.BeanDeploymentArchiveImpl", weak(bind(new WlpBeanDeploymentArchiveImplCBP())));

    integration.addIntegrationProcessor("com.ibm.ws.cdi.impl.weld.BDAFactory", weak(bind(new BDAFactoryCBP())));

    integration.addIntegrationProcessor("com.ibm.ws.cdi.impl.utils.LibertyScanningUtils", weak(bind(new LibertyScanningUtilsCBP())));

    // Array form without a class loader. One WlpArchiveImplCBP instance is bound and weakly
    // wrapped once, then shared by both archive class names.
    integration.addIntegrationProcessor( new String[] { "com.ibm.ws.cdi.liberty.ArchiveImpl", "com.ibm.ws.cdi.liberty.CDIArchiveImpl" }, weak(bind(new WlpArchiveImplCBP())));

    // Unlike its neighbours, CDIContainerImplCBP is passed bare: no class loader, no bind, no weak
    // and no duplicate guard.
    integration.addIntegrationProcessor("com.ibm.ws.cdi.impl.CDIContainerImpl", new CDIContainerImplCBP());

    // A one-element array, so this registration goes through the array overload rather than the
    // single-name one.
    integration.addIntegrationProcessor( new String[] { "com.ibm.ws.cdi.classic.CDIArchiveImpl" }, weak(bind(new WasArchiveImplCBP())));

    integration.addIntegrationProcessor("com.ibm.ws.cdi.classic.AbstractClassicCDIArchive", new AbstractClassicCDIArchiveCBP());    

    // Wrapped in AvoidDuplicatePatchingCBP but not in bind or weak, which is a different
    // combination from every other registration in this method.
    integration.addIntegrationProcessor("com.ibm.ws.anno.targets.internal.AnnotationTargetsImpl_Targets", new AvoidDuplicatePatchingCBP(new AnnotationTargetsImpl_TargetsCBP()));

    integration.addIntegrationProcessor("com.ibm.ws.cdi.impl.weld.WebSphereCDIDeploymentImpl", weak(bind(new WebSphereCDIDeploymentImplCBP())));

    // Back to the class-loader-first form with bare processors. It is used for the Weld context,
    // proxy and injection classes, and then for the com.oracle.injection and weblogic.ejb targets
    // that follow.
    integration.addIntegrationProcessor(cl, "org.jboss.weld.context.AbstractBoundContext", new AbstractBoundContextCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.bean.proxy.ProxyFactory", new ProxyFactoryCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.injection.FieldInjectionPoint", new FieldInjectionPointCBP());

    integration.addIntegrationProcessor(cl, "com.oracle.injection.provider.weld.BasicBeanDeploymentArchive", new BasicBeanDeploymentArchiveCBP());

    integration.addIntegrationProcessor(cl, "com.oracle.injection.integration.WebModuleInjectionArchive", new WebModuleInjectionArchiveCBP());

    // InjectionArchiveInfo is registered as a target here and also appears in the implicit name
    // list.
    integration.addIntegrationProcessor(cl, "com.oracle.injection.integration.InjectionArchiveInfo", new InjectionArchiveInfoCBP());

    // Two library archive class names share one LibInjectionArchiveCBP instance.
    integration.addIntegrationProcessor(cl, new String[] {"com.oracle.injection.integration.WebInfLibInjectionArchive", "com.oracle.injection.integration.EmbeddedLibraryInjectionArchive"}, new LibInjectionArchiveCBP());

    integration.addIntegrationProcessor(cl, "com.oracle.injection.integration.CDIUtils", new CDIUtilsCBP());

    integration.addIntegrationProcessor(cl, "com.oracle.injection.provider.weld.WeldBeanManager", new WeldBeanManagerCBP());

    integration.addIntegrationProcessor(cl, "com.oracle.injection.provider.weld.ManagedInstance", new ManagedInstanceCBP());

    integration.addIntegrationProcessor(cl, "com.oracle.injection.integration.EjbModuleInjectionArchive", new EjbModuleInjectionArchiveCBP());

    integration.addIntegrationProcessor(cl, "weblogic.ejb.container.deployer.ModuleExtensionContextImpl", new ModuleExtensionContextImplCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.ejb.InternalEjbDescriptor", new InternalEjbDescriptorCBP());

    // The configuration property rebel.enable_test_hacks is read once, while preinit runs. WeldCBP
    // is registered for org.jboss.weld.Weld only when that property reads true; otherwise that
    // class gets no processor from this plugin, and changing the property afterwards does not add
    // one.
    if(ConfigurationFactory.getInstance().getBoolean("rebel.enable_test_hacks"))
      integration.addIntegrationProcessor(cl, "org.jboss.weld.Weld", new WeldCBP());

    // Registered without any condition, after the conditional block. Since the if has no braces,
    // only the single WeldCBP statement depends on the flag.
    integration.addIntegrationProcessor(cl, "org.jboss.weld.util.reflection.Reflections", new ReflectionsCBP());

    integration.addIntegrationProcessor(cl, "org.jboss.weld.ejb.EjbDescriptors", new EjbDescriptorsCBP());
  }

  /**
   * Creates a new JavassistProxyIntegration on each call and returns it with the name list already
   * attached. preinit calls it exactly once.
   */
  private Integration getJavassistProxyIntegration() {
    // Fully qualified names that mix CDI API interfaces, container classes, org.jboss.weld types,
    // Jr-prefixed classes placed in org.jboss.weld packages, and classes from this plugin's own
    // packages. The whole array is passed in one call.
    String[] imports = new String[] { "org.zeroturnaround.javarebel.weblogic.JrClassfinderClassInfos", "weblogic.utils.jars.VirtualJarFile", "weblogic.utils.classloaders.DirectoryClassFinder", "weblogic.utils.classloaders.MultiClassFinder", "weblogic.application.ApplicationContextInternal", "weblogic.application.utils.annotation.ClassInfoFinder", "weblogic.application.utils.annotation.ClassInfoFinderFactory", "com.oracle.injection.integration.InjectionArchiveInfo", "javax.enterprise.inject.spi.Bean", "javax.enterprise.inject.spi.BeanAttributes", "javax.enterprise.inject.spi.Producer", "javax.enterprise.context.spi.CreationalContext", "javax.faces.bean.ManagedBean", "org.jboss.weld.WebAppBeanDeploymentArchiveUtil", "org.jboss.weld.annotated.slim.AnnotatedTypeIdentifier", "org.jboss.weld.annotated.slim.SlimAnnotatedType", "org.jboss.weld.annotated.enhanced.EnhancedAnnotatedType", "org.jboss.weld.bean.AbstractBean", "org.jboss.weld.bean.attributes.BeanAttributesFactory", "org.jboss.weld.bean.proxy.DecoratorProxy", "org.jboss.weld.bootstrap.events.AbstractProcessProducerBean", "org.jboss.weld.bootstrap.events.ProcessBeanInjectionTarget", "org.jboss.weld.bootstrap.events.ProcessProducerImpl", "org.jboss.weld.bootstrap.spi.BeansXml", "org.jboss.weld.context.beanstore.BoundBeanStore", "org.jboss.weld.interceptor.spi.model.InterceptionModel", "org.jboss.weld.interceptor.util.proxy.TargetInstanceProxy", "org.jboss.weld.injection.InjectionPointFactory", "org.jboss.weld.manager.api.WeldManager", "org.jboss.weld.manager.BeanManagerImpl", "org.jboss.weld.resources.ClassTransformer", "org.jboss.weld.util.BeanMethods", "org.jboss.weld.util.reflection.DeclaredMemberIndexer", "org.jboss.as.weld.deployment.BeanDeploymentArchiveImpl", "org.jboss.as.weld.deployment.ExplicitBeanArchiveMetadata", "org.jboss.vfs.VirtualFile", "org.jboss.weld.bean.JrCommonBean", "org.jboss.weld.bootstrap.BdaClasspathManager", "org.jboss.weld.bootstrap.BeanDeploymentArchiveChanges", "org.jboss.weld.bootstrap.BeansXmlMonitor", "org.jboss.weld.bootstrap.JbossJrDirScanner", "org.jboss.weld.bootstrap.JrBeanDeployerEnvironment", "org.jboss.weld.bootstrap.JrBeanDeployment", "org.jboss.weld.bootstrap.JrBeanDeploymentArchive", "org.jboss.weld.bootstrap.JrBeanDeploymentArchiveMapping", "org.jboss.weld.bootstrap.JrBeanManagerImpl", "org.jboss.weld.bootstrap.JrJbossBeanDeploymentArchive", "org.jboss.weld.bootstrap.JrReloadable", "org.jboss.weld.bootstrap.JrWeldBootstrap", "org.jboss.weld.bootstrap.JrWeldRuntime", "org.jboss.weld.annotated.slim.JrSlimAnnotatedType", "org.jboss.weld.annotated.enhanced.JrEnhancedAnnotatedType", "org.zeroturnaround.jrebel.weld2.Weld2Reloader", "org.zeroturnaround.jrebel.weld2.helper.ClassReloadRegistry", "org.zeroturnaround.jrebel.weld2.weblogic.JrBeanRescanCallback", "org.zeroturnaround.jrebel.weld2.weblogic.JrInjectionArchive", "org.zeroturnaround.jrebel.weld2.weblogic.JrInjectionArchiveCompanion", "org.zeroturnaround.jrebel.weld2.weblogic.JrInjectionArchiveInfo", "org.zeroturnaround.jrebel.weld2.weblogic.JrManagedInstance", "org.zeroturnaround.jrebel.weld2.weblogic.JrWeldBeanManager", "org.zeroturnaround.jrebel.weld2.weblogic.WLUtils" };
    JavassistProxyIntegration proxyIntegration = new JavassistProxyIntegration();
    // Set before returning, so the list is already in place when preinit registers its first
    // processor.
    proxyIntegration.addImplicidImports(imports);
    return proxyIntegration;
  }

  /**
   * A true result requires both class resources to be found through resourceSource. Worked case:
   * if org.jboss.weld.Container resolves but getClassResource returns null for
   * ConcurrentBeanDeployer, the second comparison is false and so is the result. If Container
   * itself is missing, the && short-circuits and the second lookup never runs.
   */
  public boolean checkDependencies(ClassLoader cl, ClassResourceSource resourceSource) {
    return resourceSource.getClassResource("org.jboss.weld.Container") != null && resourceSource.getClassResource("org.jboss.weld.bootstrap.ConcurrentBeanDeployer") != null;
  }

  /**
   * No author is supplied; callers receive null and must handle it.
   */
  public String getAuthor() {
    return null;
  }

  /**
   * The text is wrapped in an li element, so it is HTML meant to sit inside a surrounding list,
   * not plain prose.
   */
  public String getDescription() {
    return "<li>Refreshes Weld class metadata and wires changed dependencies on class change.</li>";
  }

  /**
   * Identifier string kept separate from the display name returned by getName. It has no spaces,
   * unlike that name.
   */
  public String getId() {
    return "weld2_plugin";
  }

  public String getName() {
    return "Weld 2 plugin";
  }

  /**
   * No website is supplied; the result is null, as in getAuthor.
   */
  public String getWebsite() {
    return null;
  }


  /**
   * A free-text string that is returned as is and not parsed anywhere in this class.
   */
  public String getSupportedVersions() {
    return "2.1.2+";
  }

  /**
   * Also free text. It names the tested release separately from the supported range above.
   */
  public String getTestedVersions() {
    return "2.1.2.Finale";
  }
}
