/*
 * Kodein factory that assembles a UnifiedSessionReportReader from the container's file-system and
 * zip session report readers.
 */
package com.jetbrains.assist

import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.FileSystemSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.ZipSessionReportReader
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.instance

private object UnifiedSessionReportReaderBinding : (NoArgSimpleBindingKodein<*>) -> UnifiedSessionReportReader {
  override fun invoke(kodein: NoArgSimpleBindingKodein<*>): UnifiedSessionReportReader {
    // Both readers are resolved before construction. Each one pulls the ObjectMapper binding,
    // which pulls the statuses provider, so resolving this reader builds that whole chain.
    val fsReader = kodein.instance<FileSystemSessionReportReader>()
    val zipReader = kodein.instance<ZipSessionReportReader>()

    // The arguments are positional: the file-system reader goes first and the zip reader second.
    return UnifiedSessionReportReader(
      fsReader,
      zipReader
    )
  }
}
