/*
 * Fills a Kodein builder with the services every application container shares, starting with the
 * container itself. Most services are singletons, which Kodein creates on first request. One is an
 * eager singleton, created as soon as the container is built. Step processing units are providers,
 * so each request makes a new one. The two helpers at the end cast creator lambdas written for a
 * non-null context to the nullable context these bindings expect.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.assist.desktop.model.resourceAccess.FileExtractionService
import com.jetbrains.assist.desktop.model.resourceAccess.TestCaseStepResourceManager
import com.jetbrains.assist.desktop.model.resourceAccess.TestElementIconService
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.serialization.JsonSerializationService
import com.jetbrains.settings.engine.SettingsService
import com.jetbrains.settings.model.OptionsRegistry
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.InputOutputDispatcher
import com.jetbrains.util.prefs.DEFAULT_PREFERENCES_FACTORY
import java.util.prefs.PreferencesFactory
import org.kodein.di.Kodein
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.eagerSingleton
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * The common module of every [BaseApplicationContainer]: the services a guided testing
 * application shares, each created by its factory object in this package.
 */
internal class BaseModuleConfiguration(val container: BaseApplicationContainer) : (Kodein.Builder) -> Unit {

    /**
     * Adds every binding to the builder. Kodein rejects a second binding of the same type and tag
     * unless overriding is allowed, so a module that binds any of these types again must allow
     * overriding.
     */
    override fun invoke(builder: Kodein.Builder) = with(builder) {
        bind<BaseApplicationContainer>() with instance(container)
        // Only requests carrying ApplicationLifetimeDefinitionTag resolve this binding. Being a
        // provider, it calls ContainerLifetimeDefinitionProvider again on every such request.
        bind<LifetimeDefinition>(tag = ApplicationLifetimeDefinitionTag) with provider(ContainerLifetimeDefinitionProvider(this@BaseModuleConfiguration))
        bind<Lifetime>() with singleton(creator = simple(LifetimeBinding))
        // The InputOutputDispatcher object itself is handed out, so every request gets the same
        // one.
        bind<InputOutputDispatcher>() with instance(InputOutputDispatcher)
        // Creators passed without simple or withContext are already typed for the builder's
        // nullable context.
        bind<BackgroundThreadDispatcher>() with singleton(creator = SingleThreadBackgroundDispatcherProvider)
        bind<PreferencesFactory>() with instance(DEFAULT_PREFERENCES_FACTORY)

        bind<AvailableTestExecutionStatusesProvider>() with singleton(creator = PredefinedTestExecutionStatusesProviderFactory)
        bind<JsonSerializationService>() with singleton(creator = simple(KotlinxSerializationServiceFactory))
        bind<SettingsService>() with singleton(creator = simple(DefaultSettingsServiceFactory))
        bind<OptionsRegistry>() with singleton(creator = simple(StaticOptionsRegistryFactory))
        bind<TemporaryFileNameProvider>() with singleton(creator = simple(DefaultTemporaryFileNameProviderFactory))
        bind<ObjectMapper>() with singleton(creator = simple(ObjectMapperBinding))
        // Binding order does not matter to Kodein: dependencies are resolved when a singleton is
        // first requested, not when it is bound.
        bind<FileSystemSessionReportReader>() with singleton(creator = simple(FileSystemSessionReportReaderFactory))
        bind<ZipSessionReportReader>() with singleton(creator = simple(ZipSessionReportReaderFactory))
        bind<UnifiedSessionReportReader>() with singleton(creator = simple(UnifiedSessionReportReaderFactory))
        bind<AsyncSessionReportWriter>() with singleton(creator = AsyncSessionReportWriterFactory)
        bind<FileSystemSessionReportWriter>() with singleton(creator = FileSystemSessionReportWriterFactory)
        bind<ZipSessionReportWriter>() with singleton(creator = ZipSessionReportWriterFactory)
        bind<TestCaseStepResourceManager>() with singleton(creator = TestCaseStepResourceManagerFactory)
        bind<TestElementIconService>() with singleton(creator = TestElementIconServiceFactory)
        bind<FileExtractionService>() with singleton(creator = FileExtractionServiceFactory)
        // The bound type is inferred from the creator's result type.
        bind() from singleton(creator = simple(RecentItemsServiceFactory))
        bind() from singleton(creator = simple(RecentItemsPublicationsServiceFactory))
        bind() from singleton(creator = PrimaryFileProviderFactory)
        bind() from singleton(creator = PrimaryTestCaseProviderFactory)
        bind() from singleton(creator = BundleItemsFilterFactory)
        // Created when the container is built rather than on first request, so a failing factory
        // fails container creation.
        bind() from eagerSingleton(creator = UserInformationServiceFactory)

        // A new unit on every request: each guided test processes its steps with its own units.
        bind() from provider(creator = AttachFileStepProcessingUnitFactory)
        // The withContext cast is needed here because these creators use NoArgBindingKodein as
        // their receiver.
        bind() from provider(creator = withContext(commandStepProcessingUnitProvider))
        bind() from provider(creator = withContext(customCodeStepProcessingUnitProvider))
        bind() from provider(creator = withContext(guidedTestInteractiveStepProcessingUnitProvider))
        bind() from provider(creator = InteractiveTestCaseStepsProcessingUnitProvider)
    }
}

// The factories written for a non-null context serve the builder's nullable one: the context is never read.
@Suppress("UNCHECKED_CAST")
private fun <T> simple(creator: NoArgSimpleBindingKodein<Any>.() -> T) = creator as NoArgSimpleBindingKodein<Any?>.() -> T

/**
 * The same unchecked cast as simple, for creators whose receiver is NoArgBindingKodein rather than
 * NoArgSimpleBindingKodein.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> withContext(creator: NoArgBindingKodein<Any>.() -> T) = creator as NoArgBindingKodein<Any?>.() -> T
