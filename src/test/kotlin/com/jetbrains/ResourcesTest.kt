/*
 * Tests how step resources and suite icons are located and read from three sources: files written
 * under the test classes root, files inside a bundle jar set as containingBundlePath, and a suite
 * class loaded from that jar. The helpers write text or PNG files into the classes root or a
 * bundle and build a one-step test whose act declares the given resources. They also run the
 * suspending resource calls with runBlocking. The tests check lookup order, with the suite's
 * classpath first and the bundle reached only for absolute paths. They also check filtering by
 * resource kind, declared charsets, the answer given without desktop support, and how an icon is
 * chosen among an explicit URL, the bundle and an implicit class-named file. The container's
 * application lifetime is terminated after each test, which removes the extraction folders.
 */
package com.jetbrains

import com.jetbrains.assist.ApplicationLifetimeDefinitionTag
import com.jetbrains.assist.desktop.model.resourceAccess.DesktopOpenResult
import com.jetbrains.assist.desktop.model.resourceAccess.TestCaseStepResourceManager
import com.jetbrains.assist.desktop.model.resourceAccess.TestElementIconService
import com.jetbrains.assist.instance
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.icons.ImplicitIconProvider
import com.jetbrains.tests.specification.resources.Resource
import com.jetbrains.tests.specification.steps.StepExecutionMode
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.manual.act
import com.jetbrains.tests.specification.test
import java.awt.image.BufferedImage
import java.io.IOException
import java.net.URLClassLoader
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** A top-level suite class, so that a loader of its own can load it from a bundle. */
class ResourcesTestSuite : TestSuite()

class ResourcesTest {
    /**
     * Implements ImplicitIconProvider, so its icon can be found without an iconUrl, as a file
     * named after the class (TresIconSuite.PNG) beside it.
     */
    class TresIconSuite : TestSuite(), ImplicitIconProvider

    private val container = TestContainer()
    private val resources = container.instance<TestCaseStepResourceManager>()
    private val icons = container.instance<TestElementIconService>()

    @AfterEach
    fun end() {
        // Terminating the application lifetime triggers the cleanup tied to it, including removal
        // of the extracted-resource folders; one test calls this early before the AfterEach runs
        // it again.
        container.instance<LifetimeDefinition>(ApplicationLifetimeDefinitionTag).terminate()
    }

    /** The test classes root and this class's folder in it, where the suites find their resources. */
    private val root: Path = Paths.get(ResourcesTest::class.java.protectionDomain.codeSource.location.toURI())
    /**
     * Relative resource names such as tres-note.txt are written here, in the suite class's package
     * folder, and absolute names such as /tres/abs.txt are written under root.
     */
    private val here: Path = root.resolve("com/jetbrains")

    /**
     * Creates the parent folders first; the charset parameter lets a test store text in an
     * encoding other than UTF-8 to check how it is decoded.
     */
    private fun write(path: Path, text: String, charset: java.nio.charset.Charset = Charsets.UTF_8) =
        Files.createDirectories(path.parent).let { Files.write(path, text.toByteArray(charset)) }

    /**
     * Encodes a black image one pixel high and width pixels wide as PNG bytes; tests read the
     * width back to tell which icon was chosen.
     */
    private fun png(width: Int) = java.io.ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * A name at the root of the jar file system has no parent, so folder creation is skipped for
     * it.
     */
    private fun writePng(path: Path, width: Int) = path.parent?.let(Files::createDirectories).let { Files.write(path, png(width)) }

    /** A bundle holding [texts] and PNGs of the given widths. */
    private fun bundle(folder: Path, texts: Map<String, String> = emptyMap(), pngs: Map<String, Int> = emptyMap()): Path =
        buildBundle(folder.resolve("b.bundle"), files = texts).also { jar ->
            FileSystems.newFileSystem(jar).use { fs -> pngs.forEach { (name, width) -> writePng(fs.getPath(name), width) } }
        }

    /**
     * Builds a test named Test on suite with one act step that declares each file resource;
     * resource lookup reaches the suite through this step.
     */
    private fun stepOf(suite: TestSuite, vararg files: Resource.File): TestCaseStep =
        suite.test("Test") {}.act("Act") { files.forEach { resource(it) } }

    /**
     * The resource manager's calls suspend, so runBlocking waits for the map from resource path to
     * Result.
     */
    private fun extract(step: TestCaseStep) = runBlocking { resources.getExtractedFileResources(step) }

    @Test
    fun `a step's resources are extracted from the suite's folder and the bundle into a new folder, deleted with the container`(@TempDir folder: Path) {
        // tres-note.txt is relative and resolves here, abs.txt is absolute under root, bundled.bin
        // exists only in the bundle, and tres-missing.txt exists nowhere.
        write(here.resolve("tres-note.txt"), "note")
        write(root.resolve("tres/abs.txt"), "abs")
        val suite = ResourcesTestSuite().apply { containingBundlePath = bundle(folder, mapOf("tres/bundled.bin" to "bin")) }
        val step = stepOf(suite, Resource.Text("tres-note.txt"), Resource.Image("/tres/abs.txt"),
            Resource.Binary("/tres/bundled.bin"), Resource.Text("tres-missing.txt"))

        val extracted = extract(step)
        // Keys carry a leading slash; a relative name in the suite's folder is keyed as
        // /tres-note.txt.
        assertEquals(setOf("/tres-note.txt", "/tres/abs.txt", "/tres/bundled.bin", "/tres-missing.txt"), extracted.keys)
        // A missing resource becomes a failed Result holding NoSuchFileException instead of
        // failing the whole extraction.
        assertTrue(extracted.getValue("/tres-missing.txt").exceptionOrNull() is NoSuchFileException)
        val files = (extracted - "/tres-missing.txt").mapValues { it.value.getOrThrow() }
        assertEquals(mapOf("/tres-note.txt" to "note", "/tres/abs.txt" to "abs", "/tres/bundled.bin" to "bin"),
            files.mapValues { Files.readString(it.value) })
        val target = files.getValue("/tres-note.txt").parent
        // All files land in one new folder, each at its key path below it, so bundled.bin ends up
        // at tres/bundled.bin.
        assertEquals(target.resolve("tres/bundled.bin"), files.getValue("/tres/bundled.bin"))
        // The folder lies outside the classes root, so the results are copies and not the source
        // files.
        assertFalse(target.startsWith(root))
        val again = extract(step).getValue("/tres-note.txt").getOrThrow().parent
        // Each extraction call gets a fresh folder.
        assertFalse(target == again)

        end()
        // the deletion is queued on the I/O dispatcher without a handle to wait on
        val deadline = System.nanoTime() + 10_000_000_000
        while ((Files.exists(target) || Files.exists(again)) && System.nanoTime() < deadline) Thread.sleep(20)
        assertFalse(Files.exists(target) || Files.exists(again))
    }

    @Test
    fun `the text, image and binary variants keep only their kind and apply the predicate`() {
        // Each file's content is just its own name, since only which files are selected by kind
        // matters here.
        listOf("t1.txt", "t2.txt", "i.png", "b.bin").forEach { write(root.resolve("tres/kinds/$it"), it) }
        // t2 is declared as UTF-16 although it was written as UTF-8; the predicate below filters
        // on the declared charset, not on the content.
        val step = stepOf(ResourcesTestSuite(), Resource.Text("/tres/kinds/t1.txt"), Resource.Text("/tres/kinds/t2.txt", Charsets.UTF_16),
            Resource.Image("/tres/kinds/i.png"), Resource.Binary("/tres/kinds/b.bin"))
        runBlocking {
            // Both Text resources count as text, while the Image and Binary resources are left
            // out.
            assertEquals(setOf("/tres/kinds/t1.txt", "/tres/kinds/t2.txt"), resources.getExtractedTextResources(step).keys)
            assertEquals(setOf("/tres/kinds/t2.txt"), resources.getExtractedTextResources(step) { it.charset == Charsets.UTF_16 }.keys)
            assertEquals(setOf("/tres/kinds/i.png"), resources.getExtractedImageResources(step).keys)
            assertEquals(setOf("/tres/kinds/b.bin"), resources.getExtractedBinaryResources(step).keys)
        }
    }

    @Test
    fun `the suite's resources come before the bundle's, only absolute paths reach the bundle, jar resources keep their entry path`(@TempDir folder: Path) {
        // The same absolute path exists in the classes root and in the bundle with different
        // contents, to show which source wins.
        write(root.resolve("tres/both.txt"), "suite")
        // The bundle also holds ResourcesTestSuite's class, so that a loader can later define the
        // suite from it.
        val jar = buildBundle(folder.resolve("b.bundle"), listOf(ResourcesTestSuite::class),
            mapOf("tres/both.txt" to "bundle", "tres-rel.txt" to "rel", "com/jetbrains/tres-in-jar.txt" to "jar"))
        val step = stepOf(ResourcesTestSuite().apply { containingBundlePath = jar }, Resource.File("/tres/both.txt"),
            Resource.File("tres-rel.txt"), Resource.File("/tres/nowhere.txt"))
        val extracted = extract(step)
        // The suite's copy wins over the bundle's.
        assertEquals("suite", Files.readString(extracted.getValue("/tres/both.txt").getOrThrow()))
        // tres-rel.txt exists at the bundle's root, but a relative name is never looked up in the
        // bundle.
        assertTrue(extracted.getValue("/tres-rel.txt").exceptionOrNull() is NoSuchFileException)
        // Absent from both places, so the Result fails.
        assertTrue(extracted.getValue("/tres/nowhere.txt").exceptionOrNull() is NoSuchFileException)

        // a suite whose class comes from the bundle finds a relative resource inside the jar
        val loader = object : URLClassLoader(arrayOf(jar.toUri().toURL()), javaClass.classLoader) {
            // Child-first for the suite class only: defining it from the jar makes the jar its
            // code source, while every other class, TestSuite included, still comes from the
            // parent, so the cast below works.
            override fun loadClass(name: String, resolve: Boolean): Class<*> =
                if (name == ResourcesTestSuite::class.java.name) findLoadedClass(name) ?: findClass(name) else super.loadClass(name, resolve)
        }
        // use closes the loader when the block ends.
        loader.use {
            val jarSuite = it.loadClass(ResourcesTestSuite::class.java.name).getDeclaredConstructor().newInstance() as TestSuite
            val inJar = extract(stepOf(jarSuite, Resource.File("tres-in-jar.txt")))
            // For a suite loaded from the jar, a relative name resolves in its package folder
            // inside the jar, hence the key /com/jetbrains/tres-in-jar.txt.
            assertEquals(setOf("/com/jetbrains/tres-in-jar.txt"), inJar.keys)
            assertEquals("jar", Files.readString(inJar.values.single().getOrThrow()))
        }
    }

    @Test
    fun `a single resource is read in its own charset, from the suite or the bundle, and a missing one throws`(@TempDir folder: Path) {
        // Written in ISO-8859-1, so reading it as UTF-8 would garble the é.
        write(here.resolve("tres-latin.txt"), "café", Charsets.ISO_8859_1)
        val step = stepOf(ResourcesTestSuite().apply { containingBundlePath = bundle(folder, mapOf("tres/b.txt" to "from bundle")) },
            Resource.Text("tres-latin.txt", Charsets.ISO_8859_1), Resource.File("/tres/b.txt"), Resource.Text("tres-none.txt"))
        // Destructures the step's three resources in the order they were declared.
        val (latin, inBundle, missing) = step.resources.map { it as Resource.File }
        // openCharacterStream decodes the file with the resource's declared charset.
        assertEquals("café", resources.openCharacterStream(latin as Resource.Text).use { it.readText() })
        // openStream finds an absolute path in the bundle when the suite's classpath lacks it.
        assertEquals("from bundle", resources.openStream(inBundle).use { String(it.readBytes()) })
        // For a missing resource openStream throws IOException instead of returning a failed
        // Result.
        assertThrows(IOException::class.java) { resources.openStream(missing) }
        // a step outside any test case has no suite to look in
        val orphan = object : TestCaseStep(StepExecutionMode.Manual, "alone") {}
        // Even a name that exists next to the suite fails here, because the step belongs to no
        // suite.
        assertThrows(IOException::class.java) { resources.openStream(orphan.resource(Resource.File("tres-latin.txt"))) }
    }

    @Test
    fun `without a desktop opening and showing resources answer DesktopNotSupported`() {
        write(here.resolve("tres-note.txt"), "note")
        val step = stepOf(ResourcesTestSuite(), Resource.Text("tres-note.txt"))
        runBlocking {
            // Without desktop support both operations return the DesktopNotSupported object
            // instead of opening anything.
            assertSame(DesktopOpenResult.DesktopNotSupported, resources.openExtractedFileResources(step))
            assertSame(DesktopOpenResult.DesktopNotSupported, resources.showResourcesInFileManager(step))
        }
    }

    @Test
    fun `an explicit or implicit icon is found and decoded`() {
        writePng(root.resolve("tres/icon.png"), 3)
        // The implicit lookup finds a file named after the class with the upper-case .PNG
        // extension.
        writePng(here.resolve("TresIconSuite.PNG"), 5)
        val explicit = ResourcesTestSuite().apply { iconUrl = "/tres/icon.png" }
        assertTrue(icons.hasIcon(explicit))
        // Width 3 identifies the explicit icon.
        assertEquals(3, icons.getIcon(explicit)!!.width)
        // The async variant yields the same decoded image.
        assertEquals(3, runBlocking { icons.getIconAsync(explicit) }!!.width)
        val implicit = TresIconSuite()
        assertTrue(icons.hasIcon(implicit))
        assertEquals(5, icons.getIcon(implicit)!!.width)
        // A plain suite with neither an iconUrl nor ImplicitIconProvider has no icon.
        assertFalse(icons.hasIcon(ResourcesTestSuite()))
        assertNull(icons.getIcon(ResourcesTestSuite()))
    }

    @Test
    fun `the explicit icon comes first, then the bundle for absolute paths, then the implicit one, and nothing decodable gives null`(@TempDir folder: Path) {
        writePng(here.resolve("TresIconSuite.PNG"), 5)
        writePng(root.resolve("tres/icon.png"), 3)
        write(root.resolve("tres/not-an-image.png"), "text")
        // /tres/bundled.png is absolute inside the jar, while tres-rel.png sits at the jar's root.
        val jar = bundle(folder, pngs = mapOf("/tres/bundled.png" to 7, "tres-rel.png" to 9))
        // implicitWith uses the class that has an implicit icon, so fallback to it can be
        // observed; suiteWith has no such fallback.
        fun implicitWith(url: String?) = TresIconSuite().apply { iconUrl = url; containingBundlePath = jar }
        fun suiteWith(url: String?) = ResourcesTestSuite().apply { iconUrl = url; containingBundlePath = jar }

        // The explicit URL wins over the implicit icon.
        assertEquals(3, icons.getIcon(implicitWith("/tres/icon.png"))!!.width)
        // An absolute path absent from the classes root is taken from the bundle: width 7.
        assertEquals(7, icons.getIcon(suiteWith("/tres/bundled.png"))!!.width)
        // An undecodable explicit icon falls back to the implicit one of width 5, and so does a
        // missing one on the next line.
        assertEquals(5, icons.getIcon(implicitWith("/tres/not-an-image.png"))!!.width)
        assertEquals(5, icons.getIcon(implicitWith("/tres/missing.png"))!!.width)
        // a relative path is never looked up in the bundle; an undecodable or missing icon gives null
        assertNull(icons.getIcon(suiteWith("tres-rel.png")))
        assertNull(icons.getIcon(suiteWith("/tres/not-an-image.png")))
        // hasIcon is true for any non-blank URL even when nothing exists there, and false for a
        // blank one.
        assertTrue(icons.hasIcon(suiteWith("/tres/missing.png")))
        assertFalse(icons.hasIcon(suiteWith("  ")))
        // a path missing from the bundle leaves no archive open
        val open = Files.list(Paths.get("/proc/self/fd")).use { fds -> fds.filter { runCatching { Files.readSymbolicLink(it) }.getOrNull() == jar.toRealPath() }.count() }
        assertEquals(0, open)
    }
}
