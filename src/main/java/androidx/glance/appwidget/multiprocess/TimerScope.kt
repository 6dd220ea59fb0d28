package androidx.glance.appwidget.multiprocess

import androidx.glance.oneui.common.GlanceLog
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal interface TimerScope : CoroutineScope {
  /**
   * Starts the session's timeout timer.
   */
  fun startTimer(initialTimeout: Duration)
}

/**
 * Runs a given [block] and returns the result.
 *
 * Inside [block], [TimerScope.startTimer] starts a timer (replacing any running one). When the
 * timer expires, [timerCallback] is invoked and the enclosing scope is cancelled with a
 * TimeoutCancellationException. Any remaining timer is cancelled once [block] has finished.
 */
suspend fun <T> withTimer(
    key: String,
    timerCallback: suspend TimerScope.() -> Unit,
    block: suspend TimerScope.() -> T
): T = coroutineScope {
    // The timer is launched in this outer scope, so the inner coroutineScope below returns when
    // the block finishes without waiting on a pending timer.
    val timerScope = this
    // Atomic because startTimer may be called from several coroutines; getAndSet hands back
    // exactly one previous timer to cancel.
    val timerJob = AtomicReference<Job?>(null)
    val result = coroutineScope {
        val blockScope = object : TimerScope, CoroutineScope by this {
            override fun startTimer(initialTimeout: Duration) {
                // Inside startTimer, this is the block's TimerScope, so the callback can start
                // another timer.
                val callbackScope: TimerScope = this
                val newJob = timerScope.launch {
                    GlanceLog.d("GWT:TimerScope", "$key Timer started")
                    delay(initialTimeout)
                    GlanceLog.d("GWT:TimerScope", "$key Timer ended")
                    timerCallback(callbackScope)
                    // Cancelling the outer scope also cancels the block's inner scope, which is
                    // its child, so the block is interrupted.
                    timerScope.cancel(
                        TimeoutCancellationException("Timed out of executing block.", block.hashCode())
                    )
                }
                // Only the newest timer stays alive; the replaced one is cancelled before it
                // fires.
                timerJob.getAndSet(newJob)?.cancel()
            }
        }

        block(blockScope)
    }
    GlanceLog.d("GWT:TimerScope", "cancel $result")
    // Without this, the outer coroutineScope would wait out the delay and then run the callback
    // after the block had finished.
    timerJob.get()?.cancel()
    result
}
