/*
 * Provides shared coroutine scopes for the main, IO and default dispatchers, plus a helper that
 * starts background-priority HandlerThreads and returns their loopers. Callers launch work through
 * the submit functions. shutdown cancels all three scopes.
 */
package com.samsung.android.widget.pictureframe.thread

import android.os.HandlerThread
import android.os.Looper
import android.os.Process

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object ThreadUtils {

    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    /**
     * SupervisorJob keeps one failed child from cancelling its sibling jobs in the same scope.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + mainDispatcher)
    private val ioScope = CoroutineScope(SupervisorJob() + ioDispatcher)
    private val defaultScope = CoroutineScope(SupervisorJob() + defaultDispatcher)

    private fun createNewBgThread(tag: String): HandlerThread {
        val handlerThread = HandlerThread(tag, Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        return handlerThread
    }

    /**
     * Each call starts a separate thread, and start() must run before looper is read. The thread
     * is reachable only through the returned looper.
     */
    fun getBackgroundThreadLooper(tag: String): Looper {
        val handlerThread = createNewBgThread(tag)
        return handlerThread.looper
    }

    /**
     * A cancelled scope stays cancelled, so any later submit call returns a job that is already
     * cancelled and never runs its block.
     */
    fun shutdown() {
        mainScope.cancel()
        ioScope.cancel()
        defaultScope.cancel()
    }

    /**
     * Returns the launched Job so the caller can cancel or join it.
     */
    fun submitDefault(block: suspend CoroutineScope.() -> Unit) = defaultScope.launch { block() }
    fun submitIO(block: suspend CoroutineScope.() -> Unit) = ioScope.launch { block() }
    fun submitMain(block: suspend CoroutineScope.() -> Unit) = mainScope.launch { block() }
}
