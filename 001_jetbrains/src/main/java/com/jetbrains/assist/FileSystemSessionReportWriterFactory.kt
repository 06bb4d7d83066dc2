package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter
import org.kodein.di.bindings.NoArgSimpleBindingKodein

/**
 * Produces a [com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter] object
 * that should be used by default in Test Assist-based applications
 */
internal object FileSystemSessionReportWriterFactory : (NoArgSimpleBindingKodein<*>) -> FileSystemSessionReportWriter {
    /**
     * Creates an instance of [com.jetbrains.assist.model.persistence.filesystem.FileSystemSessionReportWriter]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): FileSystemSessionReportWriter {
        // No dependencies are needed, so the container argument goes unused. Each call builds a
        // new writer.
        return FileSystemSessionReportWriter()
    }
}
