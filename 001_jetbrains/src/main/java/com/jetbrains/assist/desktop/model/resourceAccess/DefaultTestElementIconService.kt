package com.jetbrains.assist.desktop.model.resourceAccess

import com.jetbrains.io.Utils
import com.jetbrains.tests.specification.TestSuite
import com.jetbrains.tests.specification.icons.IconProvider
import com.jetbrains.tests.specification.icons.ImplicitIconProvider
import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.apache.log4j.Logger
import java.awt.image.BufferedImage
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.Locale
import javax.imageio.ImageIO

/**
 * Default icon service implementation that retrieves icons from resources.
 *
 * The resource path is determined based on the logic encapsulated in
 * [com.jetbrains.tests.specification.icons.IconProvider.iconUrl] and
 * [com.jetbrains.tests.specification.icons.ImplicitIconProvider].
 *
 * Icon providers usually belong to a test suite; if a resource is not found within a test suite, an absolute
 * resource path is looked up in the enclosing bundle. Additionally, for
 * [com.jetbrains.tests.specification.icons.ImplicitIconProvider] items, resource paths are derived from the
 * item's simple class name and a fixed list of image extensions (in lower and upper case).
 *
 * For example, if `com.foo.bar.SomeTestClass` implements
 * [com.jetbrains.tests.specification.icons.ImplicitIconProvider], we'll try to look for
 * `SomeTestClass.png`, `SomeTestClass.PNG`, `SomeTestClass.jpeg`, `SomeTestClass.JPEG` and so on,
 * resolved relative to the class via [Class.getResource].
 *
 * @param ioDispatcher coroutine dispatcher to execute blocking I/O operations on.
 */
class DefaultTestElementIconService(
  private val ioDispatcher: InputOutputDispatcher,
) : TestElementIconService {
  /**
   * A non-blank `iconUrl` counts without checking that it exists. Implicit names are checked
   * against the class's own resources.
   */
  override fun hasIcon(item: IconProvider): Boolean = !item.iconUrl.isNullOrBlank()
                                                      || run {
                                                        if (item !is ImplicitIconProvider) return@run false
                                                        item.forEachImplicitIconResource { resourcePath ->
                                                          if (item.getResource(resourcePath) != null) return@run true
                                                        }
                                                        false
                                                      }

  override fun getIcon(item: IconProvider): BufferedImage? =
    buildMap {
      // Insertion order sets lookup order, so the explicit `iconUrl` is tried before implicit
      // names. Only it is strict, so only its failures are logged. A duplicate key keeps its first
      // position but takes the later flag.
      item.iconUrl?.let { put(it, true) }
      if (item is ImplicitIconProvider) {
        // Implicit candidates are expected to be missing mostly, so their failures are not logged.
        item.forEachImplicitIconResource { put(it, false) }
      }
    }.asSequence()
      .mapNotNull { (resourcePath, strict) ->
        getResourceFromTestSuite(item.suite, resourcePath).second.onFailure { e ->
          if (strict) LOGGER.warn(e.message, e)
        }.getOrNull() ?: item.suite?.containingBundlePath?.takeIf { resourcePath.isAbsolute }?.let { bundlePath ->
          getResourceFromBundle(bundlePath, resourcePath).second.onFailure { e ->
            if (strict) LOGGER.warn(e.message, e)
          }.getOrNull()
        }
      }.mapNotNull { stream: InputStream ->
        stream.use {
          // `ImageIO.read` returns null when no reader fits, so the next candidate is tried. The
          // sequence is lazy, so later candidates are never opened once one decodes.
          try {
            ImageIO.read(stream)
          }
          catch (ioe: IOException) {
            LOGGER.warn(ioe.message, ioe)
            null
          }
        }
      }
      .firstOrNull()

  /**
   * Runs the blocking lookup and decoding on the I/O dispatcher.
   */
  override suspend fun getIconAsync(item: IconProvider): BufferedImage? =
    ioDispatcher.execute { getIcon(item) }


  companion object {
    private val LOGGER: Logger = Logger.getLogger(DefaultTestElementIconService::class.java)

    private fun ImplicitIconProvider.getResource(
      resourcePath: String,
    ): URL? =
      javaClass.getResource(resourcePath)

    /**
     * Inline, so that `return@run` inside `block` in `hasIcon` can leave the enclosing `run`.
     * Yields 14 names: 7 extensions, each in lower then upper case.
     */
    private inline fun ImplicitIconProvider.forEachImplicitIconResource(block: (String) -> Unit) {
      val shortClassName = javaClass.simpleName
      val extensions = listOf("png", "jpeg", "jpg", "jpe", "jfif", "gif", "bmp")
      extensions.forEach { extension ->
        sequenceOf(
          "$shortClassName.${extension.lowercase(Locale.ROOT)}",
          "$shortClassName.${extension.uppercase(Locale.ROOT)}"
        ).forEach { block(it) }
      }
    }

    internal fun getResourceFromTestSuite(
      testSuite: TestSuite?,
      resourcePath: String,
    ): Pair<String, Result<InputStream>> {
      // A null suite or a missing resource gives a `NoSuchFileException` failure instead of
      // throwing.
      val resourceUrl = testSuite?.getResource(resourcePath)
                        ?: return resourcePath.toAbsolutePath() to Result.failure(NoSuchFileException(resourcePath))
      val absoluteResourcePath = when {
        resourcePath.isAbsolute -> resourcePath
        resourceUrl.protocol == "jar" -> {
          // the part after '!' is the path of the entry inside the jar
          val url = resourceUrl.toExternalForm()
          // For example, "jar:file:/x.jar!/icons/a.png" gives "/icons/a.png".
          when (val index = url.indexOf('!')) {
            -1 -> resourcePath.toAbsolutePath()
            else -> url.substring(index + 1)
          }
        }
        else -> resourcePath.toAbsolutePath()
      }
      return try {
        absoluteResourcePath to Result.success(resourceUrl.openStream().buffered())
      }
      catch (ioe: IOException) {
        absoluteResourcePath to Result.failure(ioe)
      }
    }

    internal fun getResourceFromBundle(
      bundlePath: Path,
      resourcePath: String,
    ): Pair<String, Result<InputStream>> {
      // Thrown outside the `try`, so it is not turned into a failure result.
      require(resourcePath.isAbsolute) { "Resource name: \"$resourcePath\" should be an absolute path." }

      return try {
        val fs = Utils.newZipFileSystem(bundlePath)
        // A zip file system has exactly one root.
        val sourceResourcePath = fs.rootDirectories.single().resolve(resourcePath)
        // closing the stream also closes the zip file system; an entry that cannot be opened
        // closes it here
        val entryStream = try { Files.newInputStream(sourceResourcePath) } catch (ioe: IOException) { fs.close(); throw ioe }
        val inputStream = object : FilterInputStream(entryStream) {
          // Closes the stream first and then the zip file system; `use` closes the file system
          // even if closing the stream throws.
          override fun close(): Unit = fs.use { super.close() }
        }
        resourcePath to Result.success(inputStream.buffered())
      }
      catch (ioe: IOException) {
        resourcePath to Result.failure(ioe)
      }
    }

    @Suppress("SpellCheckingInspection")
    internal val String.isAbsolute: Boolean
      get() = startsWith('/')

    /**
     * For example, "a/b.png" becomes "/a/b.png".
     */
    internal fun String.toAbsolutePath(): String =
      if (isAbsolute) this else "/$this"
  }
}
