/*
 * Runs a guided test session from the command line on the bundle file named by the first argument,
 * with a script that plays the user. ExampleContainer adds three bindings to the base container's
 * modules: the file to open, its own single-thread main dispatcher, and the folder name for
 * persistent files. main prints the filtered tests of each suite, then builds a sequential session
 * over the first suite. It subscribes to the session's tests and its report before it queues
 * startSession on the main thread, so no event is missed. The program then waits up to 60 seconds
 * for the persistent report, ends the lifetime and exits.
 */
package com.jetbrains.example

import com.jetbrains.JetBrainsProtocolUri
import com.jetbrains.assist.ApplicationParameters
import com.jetbrains.assist.BaseApplicationContainer
import com.jetbrains.assist.instance
import com.jetbrains.assist.model.persistence.DefaultPersistentFileNameProvider
import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.assist.model.persistence.PrimaryFileProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.test.assist.model.sessions.guided.controllers.AvailableTestExecutionStatusesProvider
import com.jetbrains.test.assist.model.sessions.guided.controllers.GuidedTestController
import com.jetbrains.test.assist.model.sessions.guided.controllers.sequential.SequentialGuidedTestsSessionController
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.ContainerStepProcessingUnitsFactory
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.EnterTextRequest
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.GuidedTestInteractionRequestsProvider
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.StepInteractionRequestsProvider
import com.jetbrains.test.assist.model.sessions.guided.steps.processing.interactive.YesNoRequest
import com.jetbrains.test.filtering.BundleItemsFilter
import com.jetbrains.util.concurrent.MainThreadDispatcher
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

/** The application's own main thread, which the library hands its results to. */
class ExampleMainThread : MainThreadDispatcher() {
    /**
     * The thread is a daemon, so it cannot keep the JVM alive. Coroutines on coroutineDispatcher
     * and the periodic tasks all run on this one thread, one at a time.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Example main thread").apply { isDaemon = true } }

    @OptIn(InternalCoroutinesApi::class)
    override val coroutineDispatcher: CoroutineDispatcher = executor.asCoroutineDispatcher()

    /**
     * The period is truncated to whole milliseconds, so 1.5 seconds gives 1500 ms and the first
     * run comes one period after the call. A value under one millisecond truncates to 0, which
     * scheduleAtFixedRate rejects with IllegalArgumentException. cancel(false) lets a run already
     * in progress finish when the lifetime ends.
     */
    override fun runPeriodicAsync(lifetime: Lifetime, eachSeconds: Double, task: () -> Unit) {
        val period = (eachSeconds * 1000).toLong()
        val future = executor.scheduleAtFixedRate(task, period, period, TimeUnit.MILLISECONDS)
        lifetime.onTermination { future.cancel(false) }
    }
}

/** What only the application knows: the file to open, its main thread and where sessions are kept. */
class ExampleContainer(private val file: File) : BaseApplicationContainer() {
    /**
     * A single instance, because the same dispatcher is both bound in the container and handed
     * directly to the session in main.
     */
    val mainThread = ExampleMainThread()

    /**
     * The example module comes after the base modules and binds the parameters, the main thread
     * and the persistent file names.
     */
    override fun containerModules(baseModules: MutableList<Kodein.Module>): List<Kodein.Module> =
        baseModules + Kodein.Module("Example application") {
            // The example uses no predefined tag or metadata filters and an empty protocol URI, so
            // only the file and the configuration name carry information.
            bind<ApplicationParameters>() with instance(object : ApplicationParameters {
                override val fileToOpen = file
                override val configurationName = "example"
                override val predefinedTagFilters = emptyList<String>()
                override val predefinedMetadataFilters = emptyList<Pair<String, String>>()
                override val passedJetBrainsProtocolUri = JetBrainsProtocolUri()
            })
            bind<MainThreadDispatcher>() with instance(mainThread)
            bind<PersistentFileNameProvider>() with instance(DefaultPersistentFileNameProvider(".guided-testing-example"))
        }
}

/**
 * With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any container is built.
 */
fun main(args: Array<String>) {
    val container = ExampleContainer(File(args[0]))
    // primaryBundle is null when the opened file is not a bundle, and error then throws
    // IllegalStateException with the path in its message.
    val bundle = container.instance<PrimaryFileProvider>().primaryBundle ?: error("Not a bundle: ${args[0]}")
    val filter = container.instance<BundleItemsFilter>()
    // Each suite is listed, but only the test cases that pass the container's BundleItemsFilter.
    for (suite in bundle.suites) {
        println("Suite: ${suite.title}")
        suite.testCases.filter { filter.filter(it) }.forEach { println("  Test: ${it.title}") }
    }

    // first throws NoSuchElementException if no available status has the id "passed".
    val passed = container.instance<AvailableTestExecutionStatusesProvider>().availableStatuses.first { it.id == "passed" }
    // Terminating this definition at the end ends the session and every subscription made with
    // this lifetime or its nested test lifetimes.
    val lifetime = LifetimeDefinition()
    // Only the first suite is run, and first() throws on a bundle without suites. The same main
    // thread is given both as the dispatcher and as mainThreadDispatcher.
    val session = SequentialGuidedTestsSessionController(
        lifetime = lifetime,
        testContainer = bundle.suites.first(),
        sessionName = "Example session on ${bundle.suites.first().title}",
        dispatcher = container.mainThread,
        unitsFactory = ContainerStepProcessingUnitsFactory(container),
        persistentFileNameProvider = container.instance(),
        sessionReportBackgroundWriter = container.instance(),
        unifiedSessionReportReader = container.instance(),
        recentItemsService = container.instance(),
        mainThreadDispatcher = container.mainThread,
        ioDispatcher = container.instance()
    )

    // The user: goes into sub-steps and confirms, answers yes and a fixed text, passes each test.
    session.currentTestSession.view(lifetime) { testLifetime, test: GuidedTestController? ->
        test ?: return@view
        // A null primary action means none is pending. Each response is queued on the main thread
        // rather than submitted inside the change notification.
        for (service in test.services) {
            when (service) {
                is GuidedTestInteractionRequestsProvider -> service.primaryAction.advise(testLifetime) { action ->
                    if (action != null) container.mainThread.queue { action.submitResponse() }
                }
                is StepInteractionRequestsProvider -> service.dataRequest.advise(testLifetime) { request ->
                    when (request) {
                        is YesNoRequest -> container.mainThread.queue { request.submitResponse(true) }
                        is EnterTextRequest -> container.mainThread.queue { request.submitResponse("Checked by the example") }
                    }
                }
            }
        }
        // The test is marked passed before startNextTest, so its status is recorded before the
        // session moves on. When no test remains, the session finishes and publishes its
        // persistent report.
        test.isProcessingSteps.advise(testLifetime) { processing ->
            if (!processing) container.mainThread.queue {
                test.considerAs(passed, "Passed in the example")
                session.startNextTest()
            }
        }
    }

    // The report future is completed by the first persistent report, and that unblocks the wait
    // further down.
    val report = CompletableFuture<Unit>()
    session.persistentSessionReport.advise(lifetime) { persistent ->
        println("Report folder: ${persistent.source}")
        println("Session: ${persistent.sessionName}, journal entries: ${persistent.journal.entries.size}")
        report.complete(Unit)
    }
    // startSession is queued only after all the subscriptions above, so the first test and its
    // actions are observed.
    container.mainThread.queue { session.startSession() }
    // If no report arrives within 60 seconds, get throws TimeoutException out of main, and the
    // lifetime is never terminated.
    report.get(60, TimeUnit.SECONDS)
    lifetime.terminate()
    exitProcess(0)
}
