/*
 * Declares one operation that writes a persistent session report to a target path, reporting
 * problems as IOException.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport

import java.io.IOException
import java.nio.file.Path

interface SynchronousSessionReportWriter {
    @Throws(IOException::class)
    fun write(source: PersistentSessionReport, target: Path)
}
