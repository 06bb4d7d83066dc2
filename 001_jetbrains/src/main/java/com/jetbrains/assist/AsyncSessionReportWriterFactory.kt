package com.jetbrains.assist

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

/**
 * Produces a [com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter] object
 * that should be used by default in Test Assist-based applications
 */
internal object AsyncSessionReportWriterFactory : (NoArgSimpleBindingKodein<*>) -> DefaultAsyncSessionReportWriter {
    /**
     * Creates an instance of [com.jetbrains.assist.model.persistence.filesystem.DefaultAsyncSessionReportWriter]
     */
    override fun invoke(kodein: NoArgSimpleBindingKodein<*>): DefaultAsyncSessionReportWriter {
        // The ObjectMapper comes from the container rather than being built here, so the writer
        // uses whatever serialization setup is bound there. Resolution fails if no ObjectMapper is
        // bound.
        val mapper = kodein.instance<ObjectMapper>()
        return DefaultAsyncSessionReportWriter(mapper)
    }
}
