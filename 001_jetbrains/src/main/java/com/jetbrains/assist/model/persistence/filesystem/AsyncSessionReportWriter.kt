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

/**
 * The ExecutorService and ThreadFactory overloads both end in the BackgroundThreadDispatcher
 * overload, so an implementation only needs to supply that one.
 */
interface AsyncSessionReportWriter {

  /**
   * Starts asynchronously writing an in-memory source session report to a target file system location.
   *
   * @param lifetime Lifetime that controls progress and shutdown of this method.
   * @param source In-memory session report to serialize to the target file system location.
   * @param target Target file system location.
   * @param ioExecutor Executor to use for potentially blocking but asynchronous serialization IO operations.
   * @return A promise that will become complete when terminating this operation.
   */
  fun startWriting(
      lifetime: Lifetime,
      source: IInMemorySessionReport,
      target: Path,
      ioExecutor: BackgroundThreadDispatcher
  ): CompletableFuture<Path>


  /**
   * Starts asynchronously writing an in-memory source session report to a target file system location.
   *
   * @param lifetime Lifetime that controls progress and shutdown of this method.
   * @param source In-memory session report to serialize to the target file system location.
   * @param target Target file system location.
   * @param ioExecutor Executor to use for potentially blocking but asynchronous serialization IO operations.
   * @return A promise that will become complete when terminating this operation.
   */
  fun startWriting(
      lifetime: Lifetime,
      source: IInMemorySessionReport,
      target: Path,
      ioExecutor: ExecutorService
  ): CompletableFuture<Path> = startWriting(lifetime, source, target, ioExecutor.toBackgroundThreadDispatcher())


  /**
   * Starts asynchronously writing an in-memory source session report to a target file system location.
   *
   * @param lifetime Lifetime that controls progress and shutdown of this method.
   * @param source In-memory session report to serialize to the target file system location.
   * @param target Target file system location.
   * @param ioThreadFactory The thread factory to use for spawning the dispatcher thread.
   * @return A promise that will become complete when terminating this operation.
   */
  fun startWriting(
      lifetime: Lifetime,
      source: IInMemorySessionReport,
      target: Path,
      ioThreadFactory: ThreadFactory = Executors.defaultThreadFactory()
  ): CompletableFuture<Path> {
    // A single thread runs the submitted IO tasks one at a time, in the order they were submitted.
    val ioExecutor = Executors.newSingleThreadExecutor(ioThreadFactory)
    // The executor is created here, so it is shut down here. shutdown() still runs tasks already
    // submitted but rejects any submitted later.
    lifetime.onTermination {
      ioExecutor.shutdown()
      // At JVM exit, wait until the writes queued before termination have run.
      Runtime.getRuntime().addShutdownHook(thread(start = false, name = "${this::class.simpleName}(\"$target\") Shutdown") {
        ioExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
      })
    }
    // Delegates through the ExecutorService overload, which wraps the executor as a
    // BackgroundThreadDispatcher.
    return startWriting(lifetime, source, target, ioExecutor)
  }

}
