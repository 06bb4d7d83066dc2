/*
 * Finds and decodes an icon image for a test element. Candidate paths come from the element's
 * explicit icon URL first, then from names built from the element's class simple name with common
 * image extensions in lower and upper case. The candidates are tried in insertion order until one
 * decodes. Each candidate is read through the suite's resources, and absolute paths also fall back
 * to the zip bundle that contains the suite. Failures are logged only for the explicit URL, and
 * the async variant runs the same blocking lookup through the injected dispatcher.
 */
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
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import javax.imageio.ImageIO

class DefaultTestElementIconService(private val ioDispatcher: InputOutputDispatcher) : TestElementIconService {
  
  override fun hasIcon(item: IconProvider): Boolean {
    // A non-blank URL counts as an icon without being opened, so this can return true while
    // getIcon still yields null.
    val itemIconUrl = item.iconUrl.takeIf { !it.isNullOrBlank() }
    if (itemIconUrl != null) {
      return true
    }

    if (item is ImplicitIconProvider) {
      // The helper is inline, so this return exits hasIcon directly.
      item.forEachImplicitIconResource { resourcePath ->
        val resource = item.getResource(resourcePath)
        if (resource != null) {
          return true
        }
      }
    }

    return false
  }

  override fun getIcon(item: IconProvider): BufferedImage? {
    // The value says whether failures get logged: true for the explicit URL, false for implicit
    // names. The map keeps insertion order, so the URL is tried first, and an implicit name equal
    // to it turns its flag to false.
    val resourcePaths: MutableMap<String, Boolean> = mutableMapOf()
    item
      .iconUrl
      ?.let { resourcePaths[it] = true }

    if (item is ImplicitIconProvider) {
      item.forEachImplicitIconResource { resourcePath ->
        resourcePaths[resourcePath] = false
      }
    }

    // The sequence is lazy, so once firstOrNull gets a decoded image, later candidates are never
    // opened.
    return resourcePaths
      .asSequence()
      .mapNotNull { (resourcePath, shouldLog) ->
        getResourceFromTestSuite(item.suite, resourcePath)
          .second
          .fold({ it }, { failure ->
            if (shouldLog) {
              LOGGER.warn(failure.message, failure)
            }
            // Fall back to the bundle containing the suite
            item
              .suite
              ?.containingBundlePath
              ?.takeIf { resourcePath.isAbsolute() }
              ?.let { getResourceFromBundle(it, resourcePath).second }
              ?.fold({ it }, { failure ->
                if (shouldLog) {
                  LOGGER.warn(failure.message, failure)
                }
                // This skips the candidate. A missing suite or bundle path, or a relative path,
                // also ends the null-safe chain as null.
                return@mapNotNull null
              })
          })
      }
      .mapNotNull {
        // Closing here also closes the zip file system for streams that come from a bundle.
        // ImageIO.read returns null for unrecognised formats, which skips the candidate.
        it.use { inputStream ->
          try {
            ImageIO.read(inputStream)
          } catch (ioe: IOException) {
            LOGGER.warn(ioe.message, ioe)
            null
          }
        }
      }
      .firstOrNull()
  }

  override suspend fun getIconAsync(item: IconProvider): BufferedImage? {
    return ioDispatcher.execute {
      getIcon(item)
    }
  }

  companion object {
    private val LOGGER = Logger.getLogger(DefaultTestElementIconService::class.java)

    /**
     * Class.getResource resolves a relative name against the element class's package.
     */
    private fun ImplicitIconProvider.getResource(resourcePath: String) = javaClass.getResource(resourcePath)

    private inline fun ImplicitIconProvider.forEachImplicitIconResource(block: (String) -> Unit) {
      // For a class named Login this yields Login.png, Login.PNG, Login.jpeg and so on, 14 names
      // in total.
      val elementClassName = javaClass.simpleName
      listOf("png", "jpeg", "jpg", "jpe", "jfif", "gif", "bmp").forEach { fileExtension ->
        sequenceOf(
          "$elementClassName.${fileExtension.lowercase()}",
          "$elementClassName.${fileExtension.uppercase()}"
        ).forEach { resourcePath ->
          block.invoke(resourcePath)
        }
      }
    }

    internal fun getResourceFromTestSuite(testSuite: TestSuite?, resourcePath: String): Pair<String, Result<InputStream>> {
      if (testSuite != null) {
        val resource = testSuite.getResource(resourcePath)
        if (resource != null) {
          // For a relative name like icons/a.png found at jar:file:/x.jar!/pkg/icons/a.png, the
          // result is /pkg/icons/a.png. Outside a jar, the result is /icons/a.png.
          val absoluteResourcePath = when {
            resourcePath.isAbsolute() -> resourcePath
            resource.protocol == "jar" -> {
              // Use the path inside the jar, after the '!' separator
              val url = resource.toExternalForm()
              val index = url.indexOf('!')
              when (index) {
                -1 -> resourcePath.toAbsolutePath()
                else -> url.substring(index + 1)
              }
            }
            else -> resourcePath.toAbsolutePath()
          }
          return try {
            absoluteResourcePath to Result.success(resource.openStream().buffered())
          } catch (ioe: IOException) {
            absoluteResourcePath to Result.failure(ioe)
          }
        }
      }
      // A null suite or an unresolved resource gives a NoSuchFileException failure.
      return resourcePath.toAbsolutePath() to Result.failure(NoSuchFileException(resourcePath))
    }

    internal fun getResourceFromBundle(bundlePath: Path, resourcePath: String): Pair<String, Result<InputStream>> {
      require(resourcePath.isAbsolute()) {
        "Resource name: \"$resourcePath\" should be an absolute path."
      }

      return try {
        Utils.newZipFileSystem(bundlePath)
          .let { fileSystem ->
            val resource = fileSystem.rootDirectories.single().resolve(resourcePath)
            // An entry that cannot be opened closes the file system here, as no stream will.
            (try { Files.newInputStream(resource) } catch (ioe: IOException) { fileSystem.close(); throw ioe })
              .let { inputStream ->
                // Closing the stream also closes the zip file system
                object : FilterInputStream(inputStream) {
                  override fun close() {
                    // use closes the file system after the wrapped stream, even when super.close
                    // throws.
                    fileSystem.use { super.close() }
                  }
                }
              }
              .buffered()
              .let { Result.success(it) }
          }
          .let { resourcePath to it }
      } catch (ioe: IOException) {
        // On failure the path is returned unchanged beside the exception.
        resourcePath to Result.failure(ioe)
      }
    }
    
    private const val FORWARD_SLASH_CHAR = '/'

    /**
     * Only a leading slash counts, so an empty string is relative.
     */
    internal fun String.isAbsolute() = startsWith(FORWARD_SLASH_CHAR)

    /**
     * For example, a/b becomes /a/b.
     */
    internal fun String.toAbsolutePath() = when {
      isAbsolute() -> this
      else -> FORWARD_SLASH_CHAR + this
    }
  }
}
