/*
 * Runs one Glance composition inside a coroutine scope and passes each settled tree onward.
 * runComposition builds a Recomposer and Composition over a fresh root and recomposes on an
 * InteractiveFrameClock. On each Idle that has new changes, it hands a copy of the tree to
 * processEmittableTree. Once a first tree has been sent, it receives events, and each event
 * switches the clock to interactive. Whether the run succeeds or fails, clear tears everything
 * down.
 */
package androidx.glance.appwidget.multiprocess

import android.content.Context
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import androidx.glance.Applier
import androidx.glance.EmittableWithChildren
import androidx.glance.appwidget.RemoteViewsRoot
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.session.InteractiveFrameClock
import androidx.glance.session.Session
import androidx.glance.session.globalSnapshotMonitor
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

abstract class CoroutineSession(key: String) : Session(key) {
    private val _isRunning = AtomicReference(false)
    /**
     * Cancels with the exact message that runComposition's failure handler checks for, so a
     * failure this causes is not cancelled again.
     */
    private suspend fun cancelCoroutine() {
        try {
            GlanceLog.i(SESSION_TAG, "Cancel $key session($this) coroutine")
            kotlin.coroutines.coroutineContext.cancel(CancellationException("Finish coroutine session"))
        } catch (e: CancellationException) {
            GlanceLog.d(SESSION_TAG, "Exception : $e")
        }
    }
    internal var isRunning: Boolean
        get() = _isRunning.get()
        set(value) {
            // The swap only succeeds when the flag differs from value; if it already equals value
            // nothing changes, so the net effect is a plain assignment.
            _isRunning.compareAndSet(!value, value)
        }

    open suspend fun snapshotMonitor() {
        globalSnapshotMonitor()
    }

    abstract val eventSession: Session

    override fun onClosed() {
        super.onClosed()
        isRunning = false
        GlanceLog.d(SESSION_TAG, "onClosed / $this")
    }

    suspend fun runComposition(
        context: Context,
        timer: suspend () -> Unit
    ) : Result<Unit> =
        coroutineScope {
        GlanceLog.i(
            SESSION_TAG,
            "runComposition $key widget / ${this@CoroutineSession}"
        )
        val frameClock = InteractiveFrameClock(this)
        val snapshotMonitorJob = launch {
            snapshotMonitor()
        }
        val root = createRootEmittable()
        val uiReady = MutableStateFlow(false)

        // Built on the scope's context, so cancelling the scope also stops recomposition.
        val coroutineRecomposer = Recomposer(coroutineContext)
        val composition = Composition(Applier(root), coroutineRecomposer)

        runCatching {
            // frameClock must be in this context because runRecomposeAndApplyChanges waits for
            // frames from the context's clock.
            launch(frameClock) {
                try {
                    composition.setContent(provideGlance(context))
                    coroutineRecomposer.runRecomposeAndApplyChanges()
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    GlanceLog.d(SESSION_TAG, "Exception $e at Coroutine Session's Frame Clock")
                }
            }

            launch {
                var lastRecomposeCount = coroutineRecomposer.changeCount
                coroutineRecomposer.currentState.collectLatest { state ->
                    when (state) {
                        Recomposer.State.Idle -> {
                            // An Idle is skipped only when nothing changed since the last send and
                            // a first tree has already gone out. The first Idle is always
                            // processed because uiReady is still false.
                            if (coroutineRecomposer.changeCount <= lastRecomposeCount && uiReady.value) {
                                lastRecomposeCount = coroutineRecomposer.changeCount
                                return@collectLatest
                            }
                            var isSent = true
                            try {
                                // Passes a copy so processing sees a fixed tree while the Applier
                                // keeps changing the live root.
                                isSent = processEmittableTree(
                                    context,
                                    root.copy() as EmittableWithChildren,
                                )
                            } catch (e: Exception) {
                                GlanceLog.w(SESSION_TAG, "Exception $e occurred while processEmittableTree")
                                // A failure here cancels the whole runComposition scope, not just
                                // this collector.
                                this@coroutineScope.coroutineContext.cancel()
                            }
                            if (!uiReady.value && isSent) {
                                uiReady.emit(true)
                            }
                            lastRecomposeCount = coroutineRecomposer.changeCount
                        }
                        Recomposer.State.ShutDown -> {
                            cancel()
                            return@collectLatest
                        }
                        else -> return@collectLatest
                    }
                }
            }
            // The timer is awaited first, so events are received only after it returns and a tree
            // has been sent.
            timer.invoke()
            // Wait until the first tree has been sent before listening for events
            uiReady.first { it }

            // Suspends while events arrive; each event launches a coroutine that puts the frame
            // clock into interactive mode.
            eventSession.receiveEvents(context.applicationContext) {
                this@coroutineScope.launch {
                    frameClock.startInteractive()
                }
            }
            GlanceLog.d(SESSION_TAG, "Finish CoroutineSession $key")
            clear(this@CoroutineSession, composition, frameClock, snapshotMonitorJob, coroutineRecomposer)
        }.onSuccess {
            GlanceLog.d(SESSION_TAG, "onSuccess")
            onClosed()
        }.onFailure { e ->
            GlanceLog.d(SESSION_TAG, "Finished runComposition by $e")
            e.printStackTrace()
            clear(this@CoroutineSession, composition, frameClock, snapshotMonitorJob, coroutineRecomposer)
            // Any other failure cancels the calling coroutine; a failure whose message matches
            // cancelCoroutine's stops here.
            if (!"Finish coroutine session".equals(e.message)) {
                GlanceLog.d(SESSION_TAG, "Different message ${e.message}")
                cancelCoroutine()
            }
        }
    }

    private fun clear(
        session: CoroutineSession,
        composition: Composition,
        frameClock: InteractiveFrameClock,
        snapshotMonitorJob: Job,
        coroutineRecomposer: Recomposer
    ) {
        GlanceLog.d(SESSION_TAG, "${session.key} CoroutineSession clear")
        // The session is marked closed before the composition, clock, monitor and Recomposer are
        // stopped.
        session.onClosed()
        composition.dispose()
        frameClock.stopInteractive()
        snapshotMonitorJob.cancel()
        coroutineRecomposer.cancel()
    }

    override fun createRootEmittable(): RemoteViewsRoot {
        // Every root is a RemoteViewsRoot with maxDepth 50 unless a subclass overrides this.
        return RemoteViewsRoot(maxDepth = 50)
    }

    companion object {
        private const val SESSION_TAG = "GWT:CoroutineSession"
    }
}
