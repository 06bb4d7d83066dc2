/*
 * Checks the background dispatchers. The container's queue must run futures from
 * runAsync_Obsolete, jobs from queue, deferreds from executeAsync and suspending execute calls on
 * its one named thread, one at a time and in submission order. A task that fails goes to the
 * dispatcher's ErrorHandler, which logs at error level by default, and a failed future or deferred
 * fails for its caller. After its lifetime ends, a dispatcher finishes queued work but refuses new
 * work. Dispatchers built from an executor, and the I/O dispatcher, run on their own threads.
 */
package com.jetbrains

import com.jetbrains.assist.instance
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.util.ErrorHandler
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.InputOutputDispatcher
import com.jetbrains.util.concurrent.SingleThreadBackgroundDispatcher
import com.jetbrains.util.concurrent.toBackgroundThreadDispatcher
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.Level
import org.apache.log4j.Logger
import org.apache.log4j.spi.LoggingEvent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DispatchersTest {
    /** The current thread's name, without the coroutine that debug mode appends. */
    private fun thread() = Thread.currentThread().name.substringBefore(" @")

    @Test
    fun `the container's background queue runs futures and coroutines one at a time, in order, on its thread`() {
        val lifetime = LifetimeDefinition()
        val queue = TestContainer(lifetimeDefinition = lifetime).instance<BackgroundThreadDispatcher>()
        // The gate holds task 0 so that tasks 1 to 3 are queued behind it. If the queue ran tasks
        // in parallel, the running counter would reach 2 and the assertion in work would fail.
        val gate = CountDownLatch(1)
        val running = AtomicInteger()
        val seen = Collections.synchronizedList(mutableListOf<String>())
        fun work(index: Int): Int {
            assertEquals(1, running.incrementAndGet(), "only one task at a time")
            if (index == 0) gate.await(10, TimeUnit.SECONDS)
            seen += "$index ${thread()}"
            running.decrementAndGet()
            return index
        }

        val first = queue.runAsync_Obsolete { work(0) }
        val second = queue.queue { work(1) }
        val third = queue.executeAsync { work(2) }
        val fourth = queue.runAsync_Obsolete { work(3) }
        gate.countDown()
        // The fifth task is submitted through suspending execute only after the gate opens, and it
        // still runs after the four already queued.
        val fifth = runBlocking { queue.execute { work(4) } }
        // queue returns a job without a value, so task 1 is awaited only with join and is left out
        // of the result list.
        runBlocking { second.join() }

        assertEquals(listOf(0, 2, 3, 4), listOf(first.get(), runBlocking { third.await() }, fourth.get(), fifth))
        // All five tasks ran in index order on the thread named "I/O Queue".
        assertEquals((0..4).map { "$it I/O Queue" }, seen)
        lifetime.terminate()
    }

    @Test
    fun `a failed task goes to the error handler, a log error by default, and the next task still runs`() {
        val lifetime = LifetimeDefinition()
        val handled = CompletableFuture<Throwable>()
        // The custom handler completes a future, so the test can wait for the error that has no
        // caller.
        val custom = SingleThreadBackgroundDispatcher(lifetime, "custom", ErrorHandler { handled.complete(it) })
        val boom = IllegalStateException("boom")
        // An exception from queue has no future to fail, so it reaches the handler.
        custom.queue { throw boom }
        assertSame(boom, handled.get(10, TimeUnit.SECONDS))
        // The dispatcher keeps working after the failed task, on a thread named after its second
        // argument.
        assertEquals("custom", custom.runAsync_Obsolete { thread() }.get(10, TimeUnit.SECONDS))
        // a failed future or deferred fails for its caller
        val failed = custom.runAsync_Obsolete<Int> { throw boom }
        // future.get wraps the failure in ExecutionException, with the original exception as its
        // cause.
        assertSame(boom, assertThrows(ExecutionException::class.java) { failed.get(10, TimeUnit.SECONDS) }.cause)
        // await rethrows the exception itself, as an IllegalStateException, with no
        // ExecutionException around it.
        assertThrows(IllegalStateException::class.java) { runBlocking { custom.executeAsync<Int> { throw boom }.await() } }

        val logged = CompletableFuture<LoggingEvent>()
        // The appender captures the first event logged while it is attached.
        val appender = object : AppenderSkeleton() {
            override fun append(event: LoggingEvent) { logged.complete(event) }
            override fun close() {}
            override fun requiresLayout() = false
        }
        val logger = Logger.getLogger(SingleThreadBackgroundDispatcher::class.java)
        logger.addAppender(appender)
        try {
            // No handler is given here, so the default one is expected to log on the logger named
            // after SingleThreadBackgroundDispatcher.
            SingleThreadBackgroundDispatcher(lifetime, "logging").queue { throw boom }
            val event = logged.get(10, TimeUnit.SECONDS)
            assertEquals(Level.ERROR, event.getLevel())
            assertSame(boom, event.throwableInformation.throwable)
        } finally {
            logger.removeAppender(appender)
            lifetime.terminate()
        }
    }

    @Test
    fun `after its lifetime ends a dispatcher finishes the queued work and refuses new work`() {
        val lifetime = LifetimeDefinition()
        val dispatcher = SingleThreadBackgroundDispatcher(lifetime, "ending")
        val gate = CountDownLatch(1)
        // The first task blocks on the gate and the second waits behind it; the lifetime ends
        // while both are still pending.
        val running = dispatcher.runAsync_Obsolete { gate.await(10, TimeUnit.SECONDS) }
        val queued = dispatcher.executeAsync { "queued" }
        lifetime.terminate()
        gate.countDown()
        // gate.await returns true because the latch is counted down within its timeout.
        assertTrue(running.get(10, TimeUnit.SECONDS))
        assertEquals("queued", runBlocking { queued.await() })
        // New work is refused through both suspending forms, and the rejection surfaces as
        // RejectedExecutionException.
        assertThrows(RejectedExecutionException::class.java) { runBlocking { dispatcher.executeAsync { "late" }.await() } }
        assertThrows(RejectedExecutionException::class.java) { runBlocking { dispatcher.execute { "late" } } }
    }

    @Test
    fun `an executor's dispatcher and the I-O dispatcher run work on their own threads`() {
        // The executor's single thread is named "own", so each call form below can be traced to
        // it.
        val executor = Executors.newSingleThreadExecutor { Thread(it, "own") }
        try {
            val own = executor.toBackgroundThreadDispatcher()
            assertEquals("own", own.runAsync_Obsolete { thread() }.get(10, TimeUnit.SECONDS))
            assertEquals("own", runBlocking { own.executeAsync { thread() }.await() })
            assertEquals("own", runBlocking { own.execute { thread() } })
            val failed = own.runAsync_Obsolete<Int> { throw IllegalStateException("boom") }
            assertTrue(assertThrows(ExecutionException::class.java) { failed.get(10, TimeUnit.SECONDS) }.cause is IllegalStateException)
        } finally {
            // The executor is shut down in finally whether or not the checks pass.
            executor.shutdown()
        }
        val io = runBlocking { InputOutputDispatcher.execute { thread() } }
        // The I/O dispatcher is expected on a kotlinx.coroutines worker thread, whose names start
        // with DefaultDispatcher-worker.
        assertTrue(io.startsWith("DefaultDispatcher-worker"), io)
    }
}
