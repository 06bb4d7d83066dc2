/*
 * Runs a guided test session. It routes journal entries to the current test, or to the session
 * journal when there is none, and starts tests one after another from getNextTest until none
 * remain. It also persists the live report in the background. onStarted creates a temporary report
 * directory, starts the async writer there, registers a recent item and starts the first test.
 * onFinished completes the live report, ends the write lifetime, reads the written report on the
 * IO dispatcher and publishes it to persistentSessionReport on the main thread. Because
 * sessionReportWriteCompletion is lateinit, onStarted must run before onFinished.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.assist.model.persistence.recents.recentSessionReport
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.io.Utils
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.reactive.reactive
import com.jetbrains.test.assist.model.journaling.Journal
import com.jetbrains.test.assist.model.persistance.session.UnifiedSessionReportReader
import com.jetbrains.test.assist.model.persistance.session.filesystem.PersistentSessionReport
import com.jetbrains.test.assist.model.sessions.BasicSessionController
import com.jetbrains.test.assist.model.sessions.reports.IInMemorySessionReport
import com.jetbrains.test.assist.model.sessions.reports.createInMemorySessionReport
import com.jetbrains.test.processing.journaling.JournalEntryData
import com.jetbrains.time.Timer
import com.jetbrains.util.concurrent.BackgroundThreadDispatcher
import com.jetbrains.util.concurrent.MainThreadDispatcher
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Function
import org.apache.log4j.Logger

@Suppress("MemberVisibilityCanBePrivate", "UnusedReceiverParameter")
abstract class PersistentGuidedTestsSessionController(
  lifetime: Lifetime,
  sessionName: String = "",
  externalServiceConnection: ConnectionSettings? = null,
  private val persistentFileNameProvider: PersistentFileNameProvider,
  private val sessionReportBackgroundWriter: AsyncSessionReportWriter,
  private val unifiedSessionReportReader: UnifiedSessionReportReader,
  private val recentItemsService: RecentItemsService,
  private val mainThreadDispatcher: MainThreadDispatcher,
  private val ioDispatcher: BackgroundThreadDispatcher,
  final override val timer: Timer
) :
  BasicSessionController(
    lifetime,
    sessionName,
    Journal(timer)
  ), GuidedTestsSessionController {

  /**
   * Stays empty until startNextTest gets a non-null test from getNextTest.
   */
  final override val currentTestSession: IOptProperty<GuidedTestController> = reactive()
  final override val liveSessionReport: IInMemorySessionReport =
    journal.createInMemorySessionReport(sessionName, externalServiceConnection)

  final override val persistentSessionReport: IOptProperty<PersistentSessionReport> = reactive()

  private val nestedLifetimes = SequentialLifetimes(lifetime)
  /**
   * Passed to the writer and terminated only after the live report is completed, which ends the
   * background write.
   */
  private val backgroundWriteOperationLifetime: LifetimeDefinition = lifetime.createNested()
  /**
   * Assigned only in onStarted, so reading it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var sessionReportWriteCompletion: CompletableFuture<Path>

  final override fun journalData(journalEntryData: JournalEntryData) {
    val testController = currentTestSession.valueOrNull
    // apply returns the controller itself, so the check is null only when no test is current. With
    // a current test the entry goes to that test only; otherwise it goes to the base journal.
    if (testController?.apply { journalData(journalEntryData) } == null) {
      super.journalData(journalEntryData)
    }
  }

  final override fun startNextTest(): Boolean {
    // A completed session starts nothing and returns false without calling finishSession again.
    if (isCompleted.value) {
      return false
    }

    val nextTest = getNextTest()
    return if (nextTest != null) {
      // The test is started before it becomes currentTestSession, so journal entries made while it
      // starts still go to the previous holder. A test still processing its steps, such as an
      // active one, only becomes current again.
      if (!nextTest.isProcessingSteps.value) activateAndStartStepsProcessing(nextTest)
      currentTestSession.set(nextTest)
      true
    }
    else {
      // getNextTest returning null means no tests remain, so the session is finished and false is
      // returned.
      finishSession()
      false
    }
  }

  protected fun activateAndStartStepsProcessing(controller: GuidedTestController) {
    onTestStarting(controller)
    controller.startStepsProcessing(lifetime)
    // The handler runs for every value the flag takes, so onTestCompleted fires whenever
    // processing is observed as stopped, within this controller's lifetime.
    controller.isProcessingSteps.view(lifetime) { _: Lifetime, isProcessingSteps: Boolean ->
      if (!isProcessingSteps) {
        onTestCompleted(controller)
      }
    }
  }

  /**
   * Empty hook that runs before the test starts processing steps.
   */
  protected open fun onTestStarting(guidedTestController: GuidedTestController) {
  }

  /**
   * Empty hook that runs each time the test's step processing is observed as stopped.
   */
  protected open fun onTestCompleted(guidedTestController: GuidedTestController) {
  }

  abstract fun getNextTest(): GuidedTestController?

  final override fun onStarted() {
    super.onStarted()

    // A blank name becomes the fixed directory name; any other name is converted by
    // Utils.toPathName.
    val reportDirName = liveSessionReport.sessionName.let {
      if (it.isBlank()) "Unnamed Session" else Utils.toPathName(it)
    }
    val reportPath = persistentFileNameProvider.newTemporaryDirectory(reportDirName)

    sessionReportWriteCompletion = sessionReportBackgroundWriter
      .startWriting(backgroundWriteOperationLifetime, liveSessionReport, reportPath, ioDispatcher)

    // Records the report directory right away, with the completion flag as it stands at start.
    recentItemsService.recentSessionReport(
      sessionName = liveSessionReport.sessionName,
      absolutePath = reportPath,
      completed = liveSessionReport.isCompleted.value
    )

    // The first test starts only after the writer and the recent entry are set up.
    startNextTest()
  }

  final override fun onFinished() {
    super.onFinished()
    // The current nested lifetime ends before the reports are completed.
    nestedLifetimes.terminateCurrent()
    completeAndVerifySessionReports()
  }

  private fun completeAndVerifySessionReports() {
    // The live report is marked complete before the write lifetime ends, so the writer's final
    // metadata says completed; the read below waits on the future that startWriting returned.
    liveSessionReport.complete()
    backgroundWriteOperationLifetime.terminate()

    // The report is read on the IO dispatcher and published on the main thread. If the write
    // future fails, neither stage runs and persistentSessionReport stays unset; a failure of the
    // write or of the read is logged.
    sessionReportWriteCompletion
      .thenApplyAsync(
        Function<Path, PersistentSessionReport> { path: Path ->
          LOGGER.debug("Reading session report from $path in thread \"${Thread.currentThread().name}\"...")
          // Reads from the path that the write future completed with.
          unifiedSessionReportReader.read(path).also {
            LOGGER.debug("Report from session named \"${it.sessionName}\" read successfully.")
          }
        },
        Executor { runnable: Runnable ->
          ioDispatcher.queue {
            runnable.run()
          }
        }
      )
      .thenApplyAsync(
        Function<PersistentSessionReport, Unit> { report: PersistentSessionReport ->
          LOGGER.debug("persistentSessionReport property set to $report in thread \"${Thread.currentThread().name}\".")
          persistentSessionReport.set(report)
        },
        Executor { runnable: Runnable ->
          mainThreadDispatcher.queue {
            runnable.run()
          }
        }
      )
      .exceptionally(Function<Throwable, Unit> { error: Throwable -> LOGGER.error(error.message, error) })
  }

  private companion object {
    val LOGGER = Logger.getLogger(PersistentGuidedTestsSessionController::class.java)
  } // private companion object
}
