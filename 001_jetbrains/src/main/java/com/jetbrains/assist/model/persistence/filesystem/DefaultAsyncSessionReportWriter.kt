/*
 * Mirrors an in-memory session report onto disk as a root metadata.json, one JSON file per journal
 * entry under journal, and attachment files under journal/attachments/<entry id>. All disk work is
 * queued on the supplied dispatcher rather than done on the caller's thread. The first queued task
 * creates the directories and writes the initial metadata. Journal add and remove events then
 * queue entry writes or deletions, and lifetime termination queues a final metadata write that
 * completes the returned future. IO failures inside queued tasks are logged, not propagated.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.test.assist.model.sessions.reports.IInMemorySessionReport
import com.jetbrains.test.processing.journaling.JournalEntry
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.io.Utils
import org.apache.log4j.Logger
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.RejectedExecutionException

class DefaultAsyncSessionReportWriter(
    private val mapper: ObjectMapper
) : AsyncSessionReportWriter {

  private companion object {
    private val LOGGER = Logger.getLogger(DefaultAsyncSessionReportWriter::class.java)
  }


  /**
   * An entry can match several writers, and each match produces one file in that entry's
   * attachment directory, named by getEntryName.
   */
  val writers: List<EntryWriter> = listOf(FileEntryWriter(), ScreencastEntryWriter())


  override fun startWriting(
      lifetime: Lifetime,
      source: IInMemorySessionReport,
      target: Path,
      ioExecutor: BackgroundThreadDispatcher
  ): CompletableFuture<Path> {
    // The entry tasks below never create this directory, so they depend on the first queued task
    // having created it.
    val journalDirectory = target.resolve("journal")


    /* start a background task to write initial meta data */
    ioExecutor.runAsync_Obsolete {
      try {
        if (!Files.isDirectory(target)) Files.createDirectories(target)
        if (!Files.isDirectory(journalDirectory)) Files.createDirectories(journalDirectory)

        writeMetadata(source, target)
      } catch (ioe: IOException) {
        LOGGER.error(ioe.message, ioe)
      }
    }


    val journal = source.journal
    // Completed with the target path only from the IO task queued at termination, so callers can
    // wait for everything queued before it when the dispatcher runs tasks in order.
    val poison = CompletableFuture<Path>()

    /* on termination, write final meta data and complete the promise from the IO thread */
    lifetime.onTermination {
      try { ioExecutor.runAsync_Obsolete {
        // An unfinished session skips the final rewrite, so metadata.json keeps the "completed"
        // value from the initial write, for example "false".
        if (source.isCompleted.value) {
          try {
            writeMetadata(source, target)
          } catch (ioe: IOException) {
            LOGGER.error(ioe.message, ioe)
          }
        }

        LOGGER.info("Journal writer shut down by thread \"${Thread.currentThread().name}\".")
        poison.complete(target)
      } } catch (ree: RejectedExecutionException) {
        LOGGER.info("I/O dispatcher rejecting further tasks (shutdown requested)")
      }
    }

    // Bound to the lifetime, so events after termination queue no further writes.
    journal.entries.advise(lifetime) { event: IViewableList.Event<JournalEntry?> ->
      when (event) {
        is IViewableList.Event.Add -> {
          ioExecutor.runAsync_Obsolete {
            try {
              val entry = event.newValue!!
              val entryId = entry.id
              val metadata = journalDirectory.resolve("$entryId.json")
              Files.newBufferedWriter(metadata).use { metadataOut -> mapper.writeValue(metadataOut, entry) }

              // The attachment directory is created only when at least one writer accepts the
              // entry.
              writers.filter { writer -> writer.canWrite(entry) }.forEach { writer ->
                val attachmentDirectory = journalDirectory.resolve("attachments").resolve(entryId.toString())
                if (!Files.isDirectory(attachmentDirectory)) Files.createDirectories(attachmentDirectory)

                val targetFile = attachmentDirectory.resolve(writer.getEntryName(entry))
                Files.newOutputStream(targetFile).buffered().use { dataOut -> writer.write(entry, dataOut) }
              }
            } catch (ioe: IOException) {
              LOGGER.error(ioe.message, ioe)
            }
          }
        }

        is IViewableList.Event.Remove -> {
          ioExecutor.runAsync_Obsolete {
            try {
              val entry = event.oldValue!!
              val entryId = entry.id

              val metadata = journalDirectory.resolve("$entryId.json")
              Files.deleteIfExists(metadata)

              val attachmentDirectory = journalDirectory.resolve("attachments").resolve(entryId.toString())
              // Removes every attachment the writers produced for this entry.
              if (Files.isDirectory(attachmentDirectory)) Utils.deleteRecursively(attachmentDirectory)
            } catch (ioe: IOException) {
              LOGGER.error(ioe.message, ioe)
            }
          }
        }

        else ->
          throw IllegalStateException("Event is neither an ${IViewableList.Event.Add::class.java.simpleName} " +
              "nor a ${IViewableList.Event.Remove::class.java.simpleName}: $event")
      }
    }

    return poison
  }


  @Throws(IOException::class)
  fun writeMetadata(source: IInMemorySessionReport, target: Path) {
    val metadata = target.resolve("metadata.json")
    Files.newBufferedWriter(metadata).use { metadataOut ->
      val map = LinkedHashMap<String, Any>().also {
        // The format version and completion flag are written as strings, so "completed" reads
        // "true" or "false" rather than a JSON boolean.
        it["format.version"] = "10"
        it["session.name"] = source.sessionName
        it["completed"] = source.isCompleted.value.toString()
      }
      // The service keys appear only when the report has an external service connection.
      source.externalServiceConnection?.let {
        map["service.id"] = it.serviceId
        map["service.url"] = it.url
      }
      mapper.writeValue(metadataOut, map)
    }
  }

}
