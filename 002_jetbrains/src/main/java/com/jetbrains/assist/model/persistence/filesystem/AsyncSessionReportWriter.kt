/*
 * Exposes asynchronous writing of an in-memory session report to a file path through three
 * overloads that narrow to one abstract method. The ThreadFactory overload builds a dedicated
 * executor and ties its shutdown to the lifetime. The ExecutorService overload adapts an executor
 * into a BackgroundThreadDispatcher. Implementers supply the dispatcher overload, which returns a
 * future holding a Path.
 */
package com.jetbrains.assist.model.persistence.filesystem

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.test.assist.model.sessions.reports.IInMemorySessionReport
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.toBackgroundThreadDispatcher
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.apache.log4j.Logger

interface AsyncSessionReportWriter {
  /**
   * Writes [source] to [target] on a single-thread executor created from [ioThreadFactory].
   * When [lifetime] terminates, the executor is shut down and a JVM shutdown hook
   * waits for its pending work to finish.
   */
  fun startWriting(lifetime: Lifetime,
                   source: IInMemorySessionReport,
                   target: Path,
                   ioThreadFactory: ThreadFactory = Executors.defaultThreadFactory()): CompletableFuture<Path> {
    // A single thread runs the tasks submitted to this executor one at a time, in submission
    // order.
    val ioExecutor = Executors.newSingleThreadExecutor(ioThreadFactory)

    // Registered before delegating, so the executor created here does not outlive the lifetime.
    lifetime.onTermination {
      // shutdown rejects new tasks but lets queued ones finish, and it returns without blocking.
      ioExecutor.shutdown()

      Runtime.getRuntime().addShutdownHook(thread(start = false,
                                                  name = "${this::class.simpleName}(\"$target\") Shutdown") {
        // Long.MAX_VALUE milliseconds makes the hook wait with no practical limit, so JVM exit is
        // held until queued writes end.
        ioExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)

        Logger.getLogger(javaClass).debug("Executor writing to \"$target\" has terminated.")
      })
    }

    return startWriting(lifetime, source, target, ioExecutor)
  }

  fun startWriting(lifetime: Lifetime,
                   source: IInMemorySessionReport,
                   target: Path,
                   ioExecutor: ExecutorService): CompletableFuture<Path> {
    // Nothing here shuts down the executor, so the caller keeps that duty.
    return startWriting(lifetime, source, target, ioExecutor.toBackgroundThreadDispatcher())
  }

  fun startWriting(lifetime: Lifetime,
                   source: IInMemorySessionReport,
                   target: Path,
                   ioExecutor: BackgroundThreadDispatcher): CompletableFuture<Path>
}
