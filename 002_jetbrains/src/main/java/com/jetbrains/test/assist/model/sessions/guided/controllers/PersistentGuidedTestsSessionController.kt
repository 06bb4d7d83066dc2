/*
 * Runs a guided test session that hands control to one test at a time while a background writer
 * saves the in-memory session report to a temporary directory. onStarted names that directory from
 * the session name, starts the background write, records the report as a recent item and starts
 * the first test. startNextTest keeps advancing until getNextTest returns null, which finishes the
 * session. Journal entries go to the current test when one is set, otherwise to the session
 * journal. On finish, the write lifetime ends, the report is completed, and the written report is
 * read on the IO dispatcher and published on the main thread.
 */
package com.jetbrains.test.assist.model.sessions.guided.controllers

import com.jetbrains.assist.model.persistence.PersistentFileNameProvider
import com.jetbrains.assist.model.persistence.filesystem.AsyncSessionReportWriter
import com.jetbrains.assist.model.persistence.recents.RecentItemsService
import com.jetbrains.assist.model.persistence.recents.recentSessionReport
import com.jetbrains.connections.ConnectionSettings
import com.jetbrains.io.Utils
import com.jetbrains.rd.util.lifetime.Lifetime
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
import org.apache.log4j.Logger

/**
 * Subclasses supply the test order through getNextTest and may react to test start and completion
 * through the two open hooks.
 */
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
    val timer: Timer
) : BasicSessionController<Journal>(
    lifetime, sessionName, journal = Journal(timer)
), GuidedTestsSessionController {
    
    /**
     * Set by startNextTest and never cleared here, so after the last test it still points to that
     * test.
     */
    val currentTestSession: IOptProperty<GuidedTestController> = reactive()
    
    private val _liveSessionReport: IInMemorySessionReport = createInMemorySessionReport(
        journal, sessionName, externalServiceConnection
    )
    val liveSessionReport: IInMemorySessionReport
        get() = _liveSessionReport
    
    val persistentSessionReport: IOptProperty<PersistentSessionReport> = reactive()
    
    private val nestedLifetimes = SequentialLifetimes(lifetime)
    
    private val backgroundWriteOperationLifetime = lifetime.createNested()
    /**
     * Assigned only in onStarted; completeAndVerifySessionReports reads it, so reading it before
     * onStarted has run throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionReportWriteCompletion: CompletableFuture<Path>
    
    final override fun journalData(journalEntryData: JournalEntryData) {
        // run returns true after forwarding the entry, so the condition is false whenever a
        // current test exists; with no current test the null result falls through to the base
        // journal.
        if (currentTestSession.valueOrNull?.run {
                journalData(journalEntryData)
                true
            } != true) {
            super<BasicSessionController>.journalData(journalEntryData)
        }
    }
    
    fun startNextTest(): Boolean {
        // A completed session starts nothing and does not call finishSession again.
        if (isCompleted.value) return false
        val nextTest = getNextTest()
        return if (nextTest != null) {
            // A test still processing its steps, such as an active one, is not started again.
            if (!nextTest.isProcessingSteps.value) activateAndStartStepsProcessing(nextTest)
            currentTestSession.set(nextTest)
            true
        } else {
            finishSession()
            false
        }
    }
    
    protected fun activateAndStartStepsProcessing(controller: GuidedTestController) {
        onTestStarting(controller)
        controller.startStepsProcessing(lifetime)
        // The subscription is bound to the session lifetime, not to the test, so every change of
        // this test's flag to false calls onTestCompleted for as long as the session lives.
        controller.isProcessingSteps.view(lifetime) { _, isProcessingSteps ->
            if (!isProcessingSteps) {
                onTestCompleted(controller)
            }
        }
    }
    
    protected open fun onTestStarting(guidedTestController: GuidedTestController) {
    }
    
    protected open fun onTestCompleted(guidedTestController: GuidedTestController) {
    }
    
    abstract fun getNextTest(): GuidedTestController?
    
    final override fun onStarted() {
        super.onStarted()
        val temporaryReportPath = persistentFileNameProvider.newTemporaryDirectory(
            liveSessionReport.sessionName.let {
                // A blank name such as "   " becomes "Unnamed Session"; any other name goes
                // through toPathName before it is used as a directory name.
                if (it.isBlank()) "Unnamed Session" else with(Utils) { it.toPathName() }
            }
        )
        sessionReportWriteCompletion = sessionReportBackgroundWriter.startWriting(
            backgroundWriteOperationLifetime, liveSessionReport, temporaryReportPath, ioDispatcher
        )
        
        // The completion flag is read now, at start, so the recent entry records the state the
        // report has at this moment.
        recentSessionReport(
            recentItemsService, liveSessionReport.sessionName, temporaryReportPath, liveSessionReport.isCompleted.value
        )
        
        // If getNextTest returns null here, the session finishes right away.
        startNextTest()
    }
    
    final override fun onFinished() {
        super.onFinished()
        // Ends whatever is bound to the current nested lifetime before the reports are completed.
        nestedLifetimes.terminateCurrent()
        completeAndVerifySessionReports()
    }
    
    private fun completeAndVerifySessionReports() {
        // The write lifetime ends first, and only then is the live report marked complete; the
        // read below then waits on the future that startWriting returned.
        backgroundWriteOperationLifetime.terminate()
        liveSessionReport.complete()
        
        // Read the written report on the IO dispatcher, then publish it on the main thread; a
        // failure of the write or of the read is logged
        sessionReportWriteCompletion.thenApplyAsync({ temporaryReportPath ->
            LOGGER.debug("Reading session report from $temporaryReportPath in thread \"${Thread.currentThread().name}\"...")
            unifiedSessionReportReader.read(temporaryReportPath).also { actualReport ->
                LOGGER.debug("Report from session named \"${actualReport.sessionName}\" read successfully.")
            }
        }, Executor { ioDispatcher.queue { it.run() } }).thenApplyAsync({ report ->
            LOGGER.debug("persistentSessionReport property set to $report in thread \"${Thread.currentThread().name}\".")
            // Runs on the main thread, so listeners of persistentSessionReport are notified there;
            // when the write or the read fails, this step is skipped and only the error is logged.
            persistentSessionReport.set(report)
        }, Executor { mainThreadDispatcher.queue { it.run() } }).exceptionally { error -> LOGGER.error(error.message, error) }
    }
    
    private companion object {
        /**
         * One logger shared by all instances, used for the debug messages and the errors of the
         * report read.
         */
        private val LOGGER = Logger.getLogger(PersistentGuidedTestsSessionController::class.java)
    }
}
