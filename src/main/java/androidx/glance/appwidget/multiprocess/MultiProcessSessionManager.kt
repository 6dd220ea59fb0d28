/*
 * Starts each multi-process widget session on its own thread and bounds it with a restartable
 * timer. runWithLock serializes calls under one mutex, but startCoroutineSession only launches the
 * session and returns, so the lock is not held while a session runs. When the timer expires and
 * the session has not updated at least once, the widget is forced to update once, then the session
 * scope is cancelled.
 */
package androidx.glance.appwidget.multiprocess

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.util.updateForOneTime
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.session.SessionManager
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [SessionManager] for [MultiProcessSession]s. Each session runs on its own thread, and
 * [runWithLock] calls are serialized by a mutex.
 */
object MultiProcessSessionManager : SessionManager {
    private val mutex = Mutex()

    /**
     * Timer length passed to startTimer, after which a session that has not updated is
     * force-updated and cancelled.
     */
    @VisibleForTesting internal val TIME_DURATION = 5.seconds

    override suspend fun <T> runWithLock(block: suspend CoroutineSessionManagerScope.() -> T): T =
        mutex.withLock { scope.block() }

    private val scope: CoroutineSessionManagerScope =
        object : CoroutineSessionManagerScope {
            override suspend fun startCoroutineSession(context: Context, session: CoroutineSession) {
                // Any other session type is ignored without logging.
                if (session !is MultiProcessSession) return
                withMultiProcessContext(session.key) { key ->
                    withTimer(
                        key,
                        timerCallback = {
                            val needForceUpdate = session.updatedAtLeastOnce.get()
                            GlanceLog.w(TAG, "Whether the widget needs to be forced to be updated is $needForceUpdate")
                            if (!needForceUpdate) {
                                try {
                                    // Takes the id from the last dash-separated segment, e.g. key
                                    // "w-42" gives 42; a non-numeric tail throws and is logged
                                    // below.
                                    val widgetId = key.split("-").last().toInt()
                                    session.widget.updateForOneTime(
                                        context,
                                        AppWidgetId(widgetId),
                                        session.options
                                    )
                                } catch (e: Exception) {
                                    GlanceLog.i(TAG, "Finished $key session by $e")
                                }
                            }
                        },
                        block = {
                            try {
                                // Each timer start from the composition replaces any running
                                // timer, so the 5-second window restarts; exceptions are logged,
                                // not rethrown.
                                session.runComposition(context) { startTimer(TIME_DURATION) }
                            } catch (e: Exception) {
                                GlanceLog.w(TAG, "MultiProcessSession ${session.key} is finished by $e,")
                            }
                        }
                    )
                }
            }
        }

    private const val TAG: String = "GWT:MultiProcessContext"
}
