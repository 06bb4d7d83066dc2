/*
 * Opens the file named in the application parameters once, in the constructor, as either a bundle
 * or a session report chosen by its extension. It exposes whichever was loaded, and both
 * properties stay read-only from outside.
 */
package com.jetbrains.assist.model.persistence

import com.jetbrains.assist.ApplicationParameters
import com.jetbrains.assist.model.persistence.bundles.Bundle
import com.jetbrains.assist.model.persistence.bundles.BundleLoader
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport

import java.nio.file.Paths

class PrimaryFileProvider(
    private val lifetime: Lifetime,
    applicationParameters: ApplicationParameters,
    private val unifiedSessionReportReader: UnifiedSessionReportReader,
    private val bundleLoader: BundleLoader
) {
  var primaryBundle: Bundle? = null
    private set

  var primarySessionReport: PersistentSessionReport? = null
    private set

  val hasPrimaryFile: Boolean get() = primaryBundle != null || primarySessionReport != null

  init {
    applicationParameters.fileToOpen?.let {
      // A missing file parameter or any other extension leaves both properties null, so
      // hasPrimaryFile is false.
      when (it.extension) {
        Bundle.BUNDLE_EXTENSION -> {
          primaryBundle = bundleLoader.load(Paths.get(it.absolutePath))
        }
        "report" -> {
          primarySessionReport = unifiedSessionReportReader.read(Paths.get(it.absolutePath))
        }
      }
    }
  }
}
