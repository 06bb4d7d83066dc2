/*
 * Checks what the base application container resolves through TestContainer. This covers each base
 * service and its implementation type, which bindings give one shared object and which give new
 * objects per request, and override modules layered on a copy. It also checks that ending the
 * application lifetime stops the I/O queue, and how the file named in the parameters becomes the
 * primary bundle, the primary session report or neither. The report case writes a live report with
 * the async writer, reads it back, zips it and opens the zip. RecordingRegistry collects option
 * registrations so the override test can inspect them.
 */
package com.jetbrains

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.assist.ApplicationContainer
import com.jetbrains.assist.ApplicationLifetimeDefinitionTag
import com.jetbrains.assist.BaseApplicationContainer
import com.jetbrains.assist.all
import com.jetbrains.assist.allInstances
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultFileExtractionService
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestCaseStepResourceManager
import com.jetbrains.assist.desktop.model.resourceAccess.DefaultTestElementIconService
import com.jetbrains.assist.desktop.model.resourceAccess.FileExtractionService
import com.jetbrains.assist.desktop.model.resourceAccess.TestCaseStepResourceManager
import com.jetbrains.assist.desktop.model.resourceAccess.TestElementIconService
import com.jetbrains.assist.factory
import com.jetbrains.assist.instance
import com.jetbrains.assist.lazyProperty
import com.jetbrains.assist.model.persistence.DefaultTemporaryFileNameProvider
import com.jetbrains.assist.model.persistence.PrimaryFileProvider
import com.jetbrains.assist.model.persistence.PrimaryTestCaseProvider
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import com.jetbrains.assist.model.persistence.recents.RecentItemsPublicationsService
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.serialization.JsonSerializationService
import com.jetbrains.serialization.KotlinxSerializationService
import com.jetbrains.settings.engine.DefaultSettingsService
import com.jetbrains.settings.engine.SettingsService
import com.jetbrains.settings.model.DefaultOptionsSection
import com.jetbrains.settings.model.OptionFieldDescriptor
import com.jetbrains.settings.model.OptionsRegistry
import com.jetbrains.settings.model.OptionsSection
import com.jetbrains.settings.model.StaticOptionsRegistry
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.guided.controllers.PredefinedTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.reports.createInMemorySessionReport
import com.jetbrains.test.processing.journaling.MessageEntryData
import com.jetbrains.test.steps.processing.StepProcessingUnit
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.user.UserInformationService
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.InputOutputDispatcher
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class ContainerTest {

    @Test
    fun `an application's container resolves every base service`() {
        val container = TestContainer()
        // An is-check fixes only the implementation type, while assertSame is used where a single
        // object is expected.
        assertTrue(container.instance<AvailableTestExecutionStatusesProvider>() is PredefinedTestExecutionStatusesProvider)
        assertTrue(container.instance<JsonSerializationService>() is KotlinxSerializationService)
        assertTrue(container.instance<SettingsService>() is DefaultSettingsService)
        // StaticOptionsRegistry is an object, so the binding must return that same instance.
        assertSame(StaticOptionsRegistry, container.instance<OptionsRegistry>())
        assertTrue(container.instance<TemporaryFileNameProvider>() is DefaultTemporaryFileNameProvider)
        // Calls without an assertion check only that resolution succeeds without throwing.
        container.instance<ObjectMapper>()
        container.instance<FileSystemSessionReportReader>()
        container.instance<ZipSessionReportReader>()
        // The delegate resolves on first read. Its value being the same object as a direct
        // instance call shows the reader is shared within the container.
        val reader: UnifiedSessionReportReader by container.lazyProperty()
        assertSame(container.instance<UnifiedSessionReportReader>(), reader)
        assertTrue(container.instance<AsyncSessionReportWriter>() is DefaultAsyncSessionReportWriter)
        container.instance<FileSystemSessionReportWriter>()
        container.instance<ZipSessionReportWriter>()
        assertTrue(container.instance<TestCaseStepResourceManager>() is DefaultTestCaseStepResourceManager)
        assertTrue(container.instance<TestElementIconService>() is DefaultTestElementIconService)
        assertTrue(container.instance<FileExtractionService>() is DefaultFileExtractionService)
        container.instance<RecentItemsService>()
        container.instance<RecentItemsPublicationsService>()
        container.instance<UserInformationService>()
        // The I/O dispatcher is an object bound as itself.
        assertSame(InputOutputDispatcher, container.instance<InputOutputDispatcher>())
        container.instance<BackgroundThreadDispatcher>()
        // The plain Lifetime binding is the lifetime of the LifetimeDefinition bound under
        // ApplicationLifetimeDefinitionTag, so ending that definition ends the container's
        // lifetime.
        assertSame(container.instance<LifetimeDefinition>(ApplicationLifetimeDefinitionTag).lifetime, container.instance<Lifetime>())
        assertSame(container, container.instance<ApplicationContainer>())

        // Five distinct unit classes are expected among the StepProcessingUnit bindings.
        val units = container.allInstances<StepProcessingUnit>()
        assertEquals(5, units.map { it::class }.toSet().size)
        val again: List<StepProcessingUnit> by container.all()
        // zip pairs the two lists by position. No pair being the same object shows that each all()
        // resolution creates new units instead of reusing them.
        assertTrue(units.zip(again).none { (first, second) -> first === second })
        // A container built without a file to open has no primary file.
        assertTrue(container.instance<PrimaryFileProvider>().let { !it.hasPrimaryFile })
    }

    @Test
    fun `an override wins over the base binding, the rest still resolves and the container is the new one`() {
        val container = TestContainer()
        val registry = RecordingRegistry()
        // override returns a new container with the module added on top, and the original
        // container keeps its own bindings.
        val overridden = container.override("Overrides") {
            bind<OptionsRegistry>() with singleton { registry }
            // The factory binding infers its types from the lambda, String in and File out.
            bind() from factory { name: String -> File(name) }
        }
        assertNotSame(container, overridden)
        // The BaseApplicationContainer binding resolves to the container it is requested from, the
        // original or the overridden one.
        assertSame(overridden, overridden.instance<BaseApplicationContainer>())
        assertSame(container, container.instance<BaseApplicationContainer>())
        // the eager user information registers its fields as soon as the container is built
        overridden.kodein
        // The titles come back in registration order, Name then Email, because RecordingRegistry
        // keeps a linked set per section.
        assertEquals(listOf("Name", "Email"), registry.registeredOptions[DefaultOptionsSection.User]!!.map { it.title })
        assertSame(registry, overridden.instance<OptionsRegistry>())
        assertSame(StaticOptionsRegistry, container.instance<OptionsRegistry>())
        // Bindings that the override does not touch still resolve in the new container.
        assertTrue(overridden.instance<SettingsService>() is DefaultSettingsService)
        val newFile by overridden.factory<String, File>()
        assertEquals(File("a.txt"), newFile("a.txt"))
    }

    @Test
    fun `terminating the container's lifetime stops the I-O queue`() {
        val container = TestContainer()
        val queue = container.instance<BackgroundThreadDispatcher>()
        // A first task succeeds, which shows the queue was working before the lifetime ended.
        assertEquals("done", queue.runAsync_Obsolete { "done" }.get(10, TimeUnit.SECONDS))
        container.instance<LifetimeDefinition>(ApplicationLifetimeDefinitionTag).terminate()
        assertFalse(container.instance<Lifetime>().isAlive)
        // After termination the queue refuses new work synchronously, with
        // RejectedExecutionException thrown from the submitting call.
        assertThrows(RejectedExecutionException::class.java) { queue.runAsync_Obsolete { "late" } }
    }

    @Test
    fun `a bundle given to open becomes the primary bundle`(@TempDir folder: Path) {
        // The bundle holds a.md with one suite and a META-INF file; only "Suite" is expected among
        // the loaded suites.
        val bundle = buildBundle(folder.resolve("sample.bundle"), files = mapOf(
            "a.md" to "# Suite\n## Test\n- step\n",
            // the jar's own folder is not a place for suites
            "META-INF/hidden.md" to "# Hidden\n"
        ))
        val files = TestContainer(TestParameters(bundle.toFile())).instance<PrimaryFileProvider>()
        assertTrue(files.hasPrimaryFile)
        assertEquals(listOf("Suite"), files.primaryBundle!!.suites.map { it.title })
        // A bundle as the primary file leaves the session report null.
        assertNull(files.primarySessionReport)
    }

    @Test
    fun `a zipped report given to open becomes the primary session report`(@TempDir folder: Path) {
        val container = TestContainer()
        val journal = Journal()
        // The in-memory report is named "Primary", and that name is checked again after the zip is
        // opened.
        val live = journal.createInMemorySessionReport("Primary")
        val lifetime = LifetimeDefinition()
        val written = container.instance<AsyncSessionReportWriter>()
            .startWriting(lifetime, live, folder.resolve("live"), container.instance<BackgroundThreadDispatcher>())
        // The single entry is added before complete, and the reopened report is expected to hold
        // exactly one entry.
        journal.add(MessageEntryData("hello"))
        live.complete()
        lifetime.terminate()
        // written.get waits up to ten seconds for the writer before the folder is read back and
        // then zipped.
        val report = container.instance<UnifiedSessionReportReader>().read(written.get(10, TimeUnit.SECONDS))
        val zip = folder.resolve("session.report")
        container.instance<ZipSessionReportWriter>().write(report, zip)

        // The zip named session.report, passed as the file to open, is read as the primary session
        // report.
        val files = TestContainer(TestParameters(zip.toFile())).instance<PrimaryFileProvider>()
        assertTrue(files.hasPrimaryFile)
        assertEquals("Primary", files.primarySessionReport!!.sessionName)
        assertEquals(1, files.primarySessionReport!!.journal.entries.size)
        assertNull(files.primaryBundle)
    }

    @Test
    fun `files of other kinds, or none, give no primary file`(@TempDir folder: Path) {
        // A file with the upper-case .BUNDLE extension and non-archive content, and a container
        // with no file at all, are both expected to give no primary file.
        val other = Files.writeString(folder.resolve("notes.BUNDLE"), "x")
        for (parameters in listOf(TestParameters(), TestParameters(other.toFile()))) {
            val files = TestContainer(parameters).instance<PrimaryFileProvider>()
            assertFalse(files.hasPrimaryFile)
        }
    }

    @Test
    fun `the primary test case is the last one suggested`() {
        val provider = TestContainer().instance<PrimaryTestCaseProvider>()
        val suite = TestSuite("Suite")
        val first = TestCase("First")
        val second = TestCase("Second")
        suite.add(first)
        suite.add(second)
        // After two suggestions, only the latest is kept as the primary test case.
        provider.suggest(first)
        provider.suggest(second)
        assertSame(second, provider.primaryTestCase)
    }

    private class RecordingRegistry : OptionsRegistry {
        override val registeredOptions = mutableMapOf<OptionsSection, MutableSet<OptionFieldDescriptor>>()
        override fun register(section: OptionsSection, optionFieldDescriptor: OptionFieldDescriptor) {
            // getOrPut creates each section's set on first use; a descriptor registered twice is
            // stored once, and order is kept.
            registeredOptions.getOrPut(section) { linkedSetOf() }.add(optionFieldDescriptor)
        }
    }
}
