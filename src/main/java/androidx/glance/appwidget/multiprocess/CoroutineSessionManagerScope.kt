/*
 * Tracks coroutine-backed sessions by key in a concurrent map and runs their lifecycle for a
 * session manager. startSession stores a session, closes any session that held that key before,
 * marks the new one running and hands it to the subclass's startCoroutineSession. closeSession
 * removes the session and closes it. A session counts as running only while it is both open and
 * flagged running.
 */
package androidx.glance.appwidget.multiprocess

import android.content.Context
import androidx.glance.oneui.common.GlanceLog
import androidx.glance.session.Session
import androidx.glance.session.SessionManagerScope
import java.util.concurrent.ConcurrentHashMap

public abstract class CoroutineSessionManagerScope : SessionManagerScope {
    private val sessions = ConcurrentHashMap<String, CoroutineSession>()

    public final override suspend fun closeSession(key: String) {
        GlanceLog.d("GWT:SessionScope", "closeSession $key")
        val session: CoroutineSession?
        synchronized(sessions) {
            session = sessions.remove(key)
        }
        session?.let { it.onClosed() }
    }

    public final override suspend fun isSessionRunning(
        context: Context,
        key: String,
    ): Boolean = sessions[key]?.let { it.isOpen && it.isRunning } ?: false

    public final override suspend fun startSession(
        context: Context,
        session: Session,
    ) {
        // Sessions of any other type are dropped without being stored, so isSessionRunning stays
        // false for their key.
        if (session !is CoroutineSession) {
            return
        }

        val key = session.key
        val thread = currentThread
        GlanceLog.d("GWT:SessionScope",
            "startSession $key, $session / thread : $thread")
        // The new entry replaces the old one before the old one is closed, so a lookup by key
        // never returns the closed session.
        val oldSession = sessions.put(session.key, session)
        oldSession?.onClosed()
        session.isRunning = true
        try {
            startCoroutineSession(context, session)
        } catch (e: IllegalArgumentException) {
            GlanceLog.d("GWT:SessionScope", "Exception $e occurred at coroutine session")
        }
    }

    public abstract suspend fun startCoroutineSession(
        context: Context,
        session: CoroutineSession,
    )

    public final override fun getSession(key: String): Session? = synchronized(sessions) { sessions[key] }

    public companion object
}
