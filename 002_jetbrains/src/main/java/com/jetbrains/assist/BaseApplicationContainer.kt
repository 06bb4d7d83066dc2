/*
 * Assembles the application's dependency graph with Kodein: one module binds dispatchers, file and
 * test-case providers, a Kotlin-aware Jackson ObjectMapper, session report readers and writers,
 * resource services and step processing units. Subclasses extend the module list through
 * containerModules, which modules resolves once, on first access. override builds an anonymous
 * subclass that reuses this container's lifetime definition and appends a module allowed to
 * replace earlier bindings. Most bindings are singletons created on first request; the step
 * processing units use provider, so their block runs again on each request.
 */
package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService
import com.jetbrains.assist.desktop.model.resourceAccess.FileExtractionService
import com.jetbrains.assist.desktop.model.resourceAccess.TestCaseStepResourceManager
import com.jetbrains.assist.desktop.model.resourceAccess.TestElementIconService
import com.jetbrains.assist.model.persistence.DefaultTemporaryFileNameProvider
import com.jetbrains.assist.model.persistence.PrimaryFileProvider
import com.jetbrains.assist.model.persistence.PrimaryTestCaseProvider
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.AttachFileStepProcessingUnit
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.CommandStepProcessingUnit
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.automation.CustomCodeStepProcessingUnit
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.GuidedTestInteractiveStepProcessingUnit
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.InteractiveTestCaseStepsProcessingUnit
import com.jetbrains.test.filtering.BundleItemsFilter
import com.jetbrains.tests.specification.dynamic.AvailableTestExecutionStatusesProvider
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.InputOutputDispatcher
import com.jetbrains.util.concurrent.SingleThreadBackgroundDispatcher
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseApplicationContainer(
    private val containerLifetimeDefinition: LifetimeDefinition = LifetimeDefinition()
) : ApplicationContainer() {

    private val baseModule = Kodein.Module("ApplicationContainer::Common") {
        // Inside an override container this refers to the new anonymous object, not to the
        // container being overridden.
        bind<ApplicationContainer>() with instance(this@BaseApplicationContainer)
        bind<LifetimeDefinition>() with singleton { containerLifetimeDefinition }
        // Derived from the LifetimeDefinition binding, so both resolve to the same container
        // lifetime.
        bind<Lifetime>() with singleton { instance<LifetimeDefinition>().lifetime }

        bind<AvailableTestExecutionStatusesProvider>() with singleton { PredefinedTestExecutionStatusesProvider }
        // Bound with instance(): every request gets the one shared dispatcher object.
        bind<InputOutputDispatcher>() with instance(InputOutputDispatcher)
        // Created on first request on the container lifetime, so the dispatcher keeps running
        // until that lifetime ends.
        bind<BackgroundThreadDispatcher>() with singleton {
            SingleThreadBackgroundDispatcher(instance<Lifetime>(), "I/O Queue")
        }

        bind<TemporaryFileNameProvider>() with singleton { DefaultTemporaryFileNameProvider }
        // bind() from infers the bound type from the block's result, so these are looked up by
        // their concrete classes.
        bind() from singleton { PrimaryFileProvider() }
        bind() from singleton { PrimaryTestCaseProvider() }
        bind() from singleton { BundleItemsFilter() }

        // registerKotlinModule lets Jackson create Kotlin classes through their constructors when
        // reading JSON.
        bind<ObjectMapper>() with singleton {
            ObjectMapper().apply {
                registerKotlinModule()
            }
        }

        // Each instance() is resolved from this container by the type of the matching constructor
        // parameter.
        bind<FileSystemSessionReportReader>() with singleton {
            FileSystemSessionReportReader(
                instance(),
                instance(),
                instance()
            )
        }

        bind<ZipSessionReportReader>() with singleton {
            ZipSessionReportReader(
                instance(),
                instance(),
                instance(),
                instance()
            )
        }

        bind<UnifiedSessionReportReader>() with singleton {
            UnifiedSessionReportReader(
                instance(),
                instance()
            )
        }

        bind<AsyncSessionReportWriter>() with singleton {
            DefaultAsyncSessionReportWriter(
                instance(),
                instance()
            )
        }

        bind<FileSystemSessionReportWriter>() with singleton {
            FileSystemSessionReportWriter(
                instance()
            )
        }

        bind<ZipSessionReportWriter>() with singleton {
            ZipSessionReportWriter(
                instance(),
                instance()
            )
        }

        bind<TestCaseStepResourceManager>() with singleton {
            DefaultTestCaseStepResourceManager(
                instance()
            )
        }

        bind<TestElementIconService>() with singleton {
            DefaultTestElementIconService(
                instance()
            )
        }

        bind<FileExtractionService>() with singleton {
            DefaultFileExtractionService
        }

        //non-singleton classes providers
        bind() from provider {
            AttachFileStepProcessingUnit(
                instance()
            )
        }

        // These blocks name an existing value instead of calling a constructor, so every request
        // yields that same value; only the attach-file and interactive-steps units are built anew
        // each time.
        bind() from provider { CommandStepProcessingUnit }
        bind() from provider { CustomCodeStepProcessingUnit }
        bind() from provider { GuidedTestInteractiveStepProcessingUnit }
        bind() from provider { InteractiveTestCaseStepsProcessingUnit(instance()) }
    }

    /**
     * SYNCHRONIZED makes concurrent first accesses build the list once; being lazy, the open
     * containerModules runs after construction, when subclass state is ready.
     */
    protected val modules: List<Kodein.Module> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        containerModules(arrayListOf(baseModule))
    }

    /**
     * Default adds nothing; subclasses return the given list plus their own modules, and later
     * modules may override earlier ones only if they allow it.
     */
    protected open fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> = baseModules

    /**
     * containerName names the added module; overrides runs inside a Kodein.Builder and receives
     * this original container, not the new one.
     */
    fun override(
        containerName: String,
        overrides: Kodein.Builder.(ApplicationContainer) -> Unit
    ): ApplicationContainer {
        val containerToOverride = this
        // A new container sharing this one's lifetime, with the given bindings layered on top
        return object : BaseApplicationContainer(containerToOverride.containerLifetimeDefinition) {
            /**
             * Calling the original's containerModules keeps any modules it added; + returns a new
             * list with the override module last.
             */
            override fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> =
                containerToOverride.containerModules(baseModules) +
                    Kodein.Module(containerName, allowSilentOverride = true) {
                        overrides(containerToOverride)
                    }
        }
    }
}
