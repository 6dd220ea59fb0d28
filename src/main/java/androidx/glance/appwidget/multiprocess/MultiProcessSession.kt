/*
 * Wraps an AppWidgetSession for one app widget as a CoroutineSession, keyed by the widget id's
 * session key. Each override and public method logs and then forwards to the wrapped session,
 * which also serves as the eventSession. The only extra state is updatedAtLeastOnce, which turns
 * true once a processed tree is not marked to be ignored.
 */
package androidx.glance.appwidget.multiprocess

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.glance.EmittableWithChildren
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.AppWidgetSession
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.shouldIgnoreResult
import androidx.glance.appwidget.toSessionKey
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.session.Session
import java.util.concurrent.atomic.AtomicBoolean

public class MultiProcessSession(
    key: AppWidgetId,
    public val widget: GlanceAppWidget,
    public val options: Bundle? = null,
) : CoroutineSession(key.toSessionKey()) {
    private val session = AppWidgetSession(widget, key, options)

    /**
     * Starts false and is never reset in this class.
     */
    internal val updatedAtLeastOnce = AtomicBoolean(false)

    /**
     * Events are routed straight to the wrapped session, not to this wrapper.
     */
    public override val eventSession: Session
        get() = session

    public override suspend fun processEmittableTree(context: Context, root: EmittableWithChildren): Boolean {
        GlanceLog.i(TAG, "processEmittableTree-${this.key}")
        if (!root.shouldIgnoreResult()) {
            // This is set before forwarding, so the flag stays true even if the wrapped processing
            // then throws.
            updatedAtLeastOnce.set(true)
        }
        return session.processEmittableTree(context, root)
    }

    public override suspend fun processEvent(context: Context, event: Any) {
        GlanceLog.i(TAG, "processEvent-${this.key}-$event")
        session.processEvent(context, event)
    }

    public override fun provideGlance(context: Context): @Composable () -> Unit {
        return session.provideGlance(context)
    }

    public suspend fun runLambda(key: String) {
        GlanceLog.d(TAG, "runLambda")
        session.runLambda(key)
    }

    public suspend fun updateAppWidgetOptions(newOptions: Bundle) {
        GlanceLog.i(TAG, "updateAppWidgetOptions-${this.key}")
        session.updateAppWidgetOptions(newOptions)
    }

    public suspend fun updateGlance() {
        GlanceLog.i(TAG, "updateGlance-${this.key}")
        session.updateGlance()
    }

    public companion object {
        private const val TAG = "GWT:MultiProcessSession"
    }
}
