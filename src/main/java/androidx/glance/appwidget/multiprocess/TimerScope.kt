package androidx.glance.appwidget.multiprocess

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope

internal interface TimerScope : CoroutineScope {
  /**
   * Starts the session's timeout timer.
   */
  fun startTimer(initialTimeout: Duration)
}
