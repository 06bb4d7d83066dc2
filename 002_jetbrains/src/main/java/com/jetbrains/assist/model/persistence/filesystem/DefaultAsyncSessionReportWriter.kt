package com.jetbrains.assist.model.persistence.filesystem

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.io.Utils
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.test.assist.model.sessions.reports.IInMemorySessionReport
import com.jetbrains.test.processing.journaling.JournalEntry
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import org.apache.log4j.Logger
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.LinkedHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.RejectedExecutionException

/**
 * Writes observed session entries into the file system, asynchronously.
 *
 * @param mapper mapper used to serialize metadata and journal entries.
 */
class DefaultAsyncSessionReportWriter(private val mapper: ObjectMapper) : AsyncSessionReportWriter {

  companion object {
    @Deprecated("")
    private val LOGGER = Logger.getLogger(DefaultAsyncSessionReportWriter::class.java)
  }

  val writers: List<EntryWriter> = listOf(FileEntryWriter(), ScreencastEntryWriter())

/**
   * For each entry from the session, its metadata will be serialized into a json file in the `journal` directory of
   * the provided `target`, and every entry's attachments will be written into the entry's attachment directory. The
   * returned [CompletableFuture] is completed with `target` once the provided `lifetime` is terminated and the
   * session metadata has been written. Provided I/O dispatcher should not be shut down before provided `lifetime` is
   * terminated.
   *
   * @param lifetime will be used for the termination of the session report writing.
   * @param source journal source of the session.
   * @param target target directory of the serialized session
   * @param ioExecutor dispatcher that should be used for I/O operation
   * @throws IllegalStateException when a journal event is neither an addition nor a removal
   */
override fun startWriting(lifetime: Lifetime, source: IInMemorySessionReport, target: Path, ioExecutor: BackgroundThreadDispatcher): CompletableFuture<Path> {
    val journalDirectory: Path = target.resolve("journal")

    // Failures are only logged, so the returned future and the entry tasks still go ahead.
    ioExecutor.runAsync_Obsolete {
      try {
        // Ensure the target and journal directories exist.
        if (!Files.isDirectory(target)) {
          Files.createDirectories(target)
        }

        if (!Files.isDirectory(journalDirectory)) {
          Files.createDirectories(journalDirectory)
        }

        writeMetadata(source, target)
      } catch (ioe: IOException) {
        LOGGER.error(ioe.message, ioe)
      }
    }

    val journal = source.journal

    // Completed only by the termination task below, with `target`. If the dispatcher rejects that
    // task, nothing else completes it.
    val poison = CompletableFuture<Path>()
    lifetime.onTermination {
      try {
        ioExecutor.runAsync_Obsolete {
          // Rewrite the metadata once the session has completed.
          if (source.isCompleted.value) {
            try {
              writeMetadata(source, target)
            } catch (ioe: IOException) {
              LOGGER.error(ioe.message, ioe)
            }
          }

          LOGGER.info("Journal writer shut down by thread \"" + Thread.currentThread().name + "\".")
          poison.complete(target)
        }
      } catch (ree: RejectedExecutionException) {
        LOGGER.info("I/O dispatcher rejecting further tasks (shutdown requested)")
      }
    }

    journal.entries.advise(lifetime) { event ->
      when (event) {
        is IViewableList.Event.Add -> ioExecutor.runAsync_Obsolete {
          try {
            @Suppress("UNCHECKED_CAST") val entry: JournalEntry = event.newValue as JournalEntry
            val entryId: Long = entry.id
            // Metadata goes to `journal/<id>.json`, e.g. id 42 gives `journal/42.json`. The file
            // is truncated, so re-adding an id overwrites it.
            val metadata = journalDirectory.resolve("${entryId}.json")

            Files.newBufferedWriter(metadata).use { metadataOut ->
              mapper.writeValue(metadataOut, entry)
            }

            // Write all binary data associated with the entry through the writers that accept it.
            writers.filter {
              (it.canWrite(entry))
            }.forEach { writer ->
              val targetFile = journalDirectory.resolve("attachments")
                  .resolve(entryId.toString()).let {
                    if (!Files.isDirectory(it)) {
                      Files.createDirectories(it)
                    }

                    // Each accepting writer gets its own file under `attachments/<id>/`. Two
                    // writers returning the same name overwrite each other.
                    it.resolve(writer.getEntryName(entry))
                  }

              val binaryStream = Files.newOutputStream(targetFile).buffered()

              binaryStream.use {
                writer.write(entry, it)
              }
            }
          } catch (ioe: IOException) {
            LOGGER.error(ioe.message, ioe)
          }
        }
        is IViewableList.Event.Remove -> ioExecutor.runAsync_Obsolete {
          // Delete the respective metadata file and the attachment folder...

          try {
            @Suppress("UNCHECKED_CAST") val entry: JournalEntry = event.oldValue as JournalEntry
            val entryId: Long = entry.id
            val metadata = journalDirectory.resolve("${entryId}.json")
            // Tolerates entries whose metadata was never written, e.g. after a failed add.
            Files.deleteIfExists(metadata)

            val attachmentDirectory = journalDirectory.resolve("attachments").resolve(entryId.toString())
            if (Files.isDirectory(attachmentDirectory)) {
              Utils.deleteRecursively(attachmentDirectory)
            }
          } catch (ioe: IOException) {
            LOGGER.error(ioe.message, ioe)
          }
        }

        else -> throw IllegalStateException("Event is neither an " + IViewableList.Event.Add::class.java.simpleName + " nor a " + IViewableList.Event.Remove::class.java.simpleName + ": $event")
      }
    }

    return poison
  }

  @Throws(IOException::class)
  fun writeMetadata(source: IInMemorySessionReport, target: Path) {
    val metadata = target.resolve("metadata.json")

    Files.newBufferedWriter(metadata).use { metadataOut ->
      val map = LinkedHashMap<String, String>()

      map["format.version"] = "10"

      map["session.name"] = source.sessionName

      map["completed"] = source.isCompleted.value.toString()

      // Service keys appear only when a connection exists.
      source.externalServiceConnection?.let {
        map["service.id"] = it.serviceId
        map["service.url"] = it.url
      }

      mapper.writeValue(metadataOut, map)
    }
  }
}
