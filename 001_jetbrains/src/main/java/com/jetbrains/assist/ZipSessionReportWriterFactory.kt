/*
 * Builds a ZipSessionReportWriter for a Kodein binding; nothing is resolved from the container
 * passed in.
 */
package com.jetbrains.assist

import com.jetbrains.assist.model.persistence.filesystem.ZipSessionReportWriter
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ZipSessionReportWriterFactory : (NoArgSimpleBindingKodein<*>) -> ZipSessionReportWriter {
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): ZipSessionReportWriter {
        return ZipSessionReportWriter()
    }
}
