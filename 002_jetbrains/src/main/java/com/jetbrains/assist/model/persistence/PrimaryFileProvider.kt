/*
 * Opens the file named in the application parameters once, during construction. It routes the file
 * by extension to either the bundle loader or the session report reader, and keeps the result for
 * the getters below.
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


    private var primaryBundle: Bundle? = null
    private var primarySessionReport: PersistentSessionReport? = null

    fun getPrimaryBundle(): Bundle? = primaryBundle
    fun getPrimarySessionReport(): PersistentSessionReport? = primarySessionReport
    /**
     * This is false if no file was given, if the extension matched neither case, or if loading
     * gave null.
     */
    val hasPrimaryFile: Boolean
        get() = primaryBundle != null || primarySessionReport != null

    init {
        // Only the extension decides the route: a.report goes to the session reader, and any other
        // extension besides the bundle one is dropped.
        applicationParameters.fileToOpen?.let {
            when (it.extension) {
                Bundle.BUNDLE_EXTENSION -> {
                    primaryBundle = bundleLoader.load(Paths.get(it.absolutePath))
                }

                "report" -> {
                    primarySessionReport = unifiedSessionReportReader.read(Paths.get(it.absolutePath))
                }

                else -> {
                    //ignore file
                }
            }
        }
    }
}
