@file:JvmName("MultiProcessSessionManagerKt")

package androidx.glance.appwidget.multiprocess

import android.app.Application
import android.content.Context
import androidx.glance.oneui.common.GlanceLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

val Context.isMainProcess
  get() = packageName.equals(Application.getProcessName())

/**
 * This is read once, at file initialization, so it names that thread, not the caller's.
 */
val currentThread: String = Thread.currentThread().name

private fun sessionThread(key: String): ExecutorCoroutineDispatcher {
  // Each call creates a new thread, which the launched coroutine must close.
  return newSingleThreadContext("sessionT-$key")
}

/**
 * Runs [block] with [key] in a new coroutine on its own single-thread dispatcher, which is closed
 * once the block ends. Returns without waiting for the block; no app-wide job manages it.
 */
internal suspend fun withMultiProcessContext(key: String, block: suspend (String) -> Unit) {
  val dispatcher = sessionThread(key)
  GlanceLog.i(TAG, "Start $key coroutine at multi-process context / $dispatcher")
  CoroutineScope(dispatcher).launch {
    try {
      block(key)
    } catch (e: Exception) {
      // Cancellation also lands here, since it is an Exception, and is logged, not rethrown.
      GlanceLog.i(TAG, "End $key multi-process coroutine block / $dispatcher")
    } finally {
      GlanceLog.i(TAG, "$key thread is closed")
      // Closing in finally frees the thread on success, failure or cancellation.
      dispatcher.close()
    }
  }
}

private const val TAG = "GWT:MultiProcessContext"
