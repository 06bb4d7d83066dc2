/*
 * Checks file names in two ways. From the container, temporary files and folders are new on each
 * call and, outside Windows and macOS, lie under /dev/shm. DefaultPersistentFileNameProvider
 * creates files and folders in the work folder under the user's home, with folder names cleaned of
 * non-word characters.
 */
package com.jetbrains

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.assist.instance
import com.jetbrains.assist.model.persistence.DefaultPersistentFileNameProvider
import com.jetbrains.assist.model.persistence.TemporaryFileNameProvider
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FileNamesTest {

    @Test
    fun `the container's temporary names give a new file and folder on each call in the OS temporary area`() {
        val names = TestContainer().instance<TemporaryFileNameProvider>()
        // The calls create three files, two with "txt" and one without an extension, and two
        // folders; all five paths must differ.
        val made = listOf(names.newTemporaryFile("txt"), names.newTemporaryFile("txt"), names.newTemporaryFile(),
            names.newTemporaryDirectory(), names.newTemporaryDirectory())
        try {
            assertEquals(made.size, made.toSet().size)
            made.take(3).forEach { assertTrue(Files.isRegularFile(it), "$it") }
            made.drop(3).forEach { assertTrue(Files.isDirectory(it), "$it") }
            assertTrue(made[0].fileName.toString().endsWith(".txt"))
            assertFalse(made[2].fileName.toString().contains('.'), "no extension: ${made[2]}")
            // On other systems the expected temporary area is /dev/shm.
            if (!SystemInfo.isWindows && !SystemInfo.isMac) made.forEach { assertTrue(it.startsWith(Paths.get("/dev/shm")), "$it") }
        } finally {
            (made.take(3).map { it.parent } + made.drop(3)).forEach { folder ->
                Files.walk(folder).sorted(Comparator.reverseOrder()).forEach(Files::delete)
            }
        }
    }

    @Test
    fun `persistent folder names - non-word characters become underscores, a blank name is unnamed, an extension is kept`() {
        val names = DefaultPersistentFileNameProvider(".names-test")
        // Persistent work lives in <home>/.names-test/work, named after the provider's constructor
        // argument.
        val work = Paths.get(System.getProperty("user.home"), ".names-test", "work").toAbsolutePath()
        val file = names.newTemporaryFile("log")
        assertTrue(file.startsWith(work) && Files.isRegularFile(file), "$file")

        fun folder(name: String?, extension: String?): Path =
            names.newTemporaryDirectory(name, extension).also { assertTrue(Files.isDirectory(it) && it.startsWith(work), "$it") }
        // The space, the slash and the question mark each become an underscore: "my test/1?" gives
        // "my_test_1_".
        assertEquals("my_test_1_", folder("my test/1?", null).fileName.toString())
        // The dot inside the name becomes an underscore, then the extension is appended: "a.b"
        // with "zip" gives "a_b.zip".
        assertEquals("a_b.zip", folder("a.b", "zip").fileName.toString())
        assertEquals("unnamed.report", folder(" ", "report").fileName.toString())
        val plain = folder("", null)
        // An empty name gives a folder directly in the work folder.
        assertEquals(work, plain.parent)
        // the same name twice gives two folders, each inside its own new random folder
        val first = folder("same", null)
        val second = folder("same", null)
        assertNotEquals(first, second)
        // A named folder sits two levels down, at work/<random folder>/same.
        assertEquals(work, first.parent.parent)
    }
}
