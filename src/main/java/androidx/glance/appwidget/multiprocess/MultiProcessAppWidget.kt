/*
 * Extension entry points let a GlanceAppWidget be deleted, updated, sent an action or resized
 * through MultiProcessSessionManager. Each one works inside runWithLock, so checking, starting and
 * using the session keyed by the widget id happen in one locked step. Update, action and resize
 * start a new MultiProcessSession when none is running. An update to a running session calls
 * updateGlance. Action and resize go through a shared helper that hands the session to a block.
 */
package androidx.glance.appwidget.multiprocess

import android.content.Context
import android.os.Bundle
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.toSessionKey
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.session.SessionManager
import androidx.glance.session.SessionManagerScope

private const val TAG = "GWT:MultiProcess"

public suspend fun GlanceAppWidget.deletedAtMultiProcess(context: Context, appWidgetId: AppWidgetId) {
    MultiProcessSessionManager.runWithLock {
        closeSession(appWidgetId.toSessionKey())
    }
}

public suspend fun GlanceAppWidget.updateMultiProcessWidget(
    context: Context,
    glanceId: AppWidgetId,
) {
    MultiProcessSessionManager.runWithLock {
        val isRunning = isSessionRunning(context, glanceId.toSessionKey())
        GlanceLog.i(TAG,
            "Update ${glanceId.appWidgetId} at not default process / $isRunning")
        // A freshly started session is not sent updateGlance here; only an already running session
        // is refreshed this way.
        if (isRunning) {
            val session = getSession(glanceId.toSessionKey()) as MultiProcessSession
            session.updateGlance()
        } else {
            val newSession = MultiProcessSession(glanceId, this@updateMultiProcessWidget)
            startSession(context, newSession)
        }
    }
}

public suspend fun GlanceAppWidget.triggerMultiProcessAction(
    context: Context,
    glanceId: AppWidgetId,
    actionKey: String,
    options: Bundle?,
) {
    GlanceLog.i(TAG, "triggerAction $actionKey / ${glanceId.appWidgetId}")

    MultiProcessSessionManager.getOrCreateMultiProcessSession(
        this, context, glanceId, options) { _, session ->
        session.runLambda(actionKey)
    }
}

public suspend fun GlanceAppWidget.resizeMultiProcessWidget(
    context: Context,
    glanceId: AppWidgetId,
    options: Bundle?,
) {
    GlanceLog.i(TAG, "resize at not default process / ${glanceId.appWidgetId}")

    MultiProcessSessionManager.getOrCreateMultiProcessSession(
        this, context, glanceId, options) { _, session ->
        val optionsToApply = options ?: Bundle.EMPTY
        session.updateAppWidgetOptions(optionsToApply)
    }
}

/**
 * Starts a session only when none is running for the key. It then looks the key up again, so the
 * block gets whichever session is stored now. All of this runs inside the same runWithLock call.
 */
private suspend fun SessionManager.getOrCreateMultiProcessSession(
    widget: GlanceAppWidget,
    context: Context,
    glanceId: AppWidgetId,
    options: Bundle?,
    block: suspend (SessionManagerScope, MultiProcessSession) -> Unit
) {
    runWithLock {
        if (!isSessionRunning(context, glanceId.toSessionKey())) {
            val newSession = MultiProcessSession(glanceId, widget)
            startSession(context, newSession)
        }
        val session = getSession(glanceId.toSessionKey()) as MultiProcessSession
        block(this, session)
    }
}
