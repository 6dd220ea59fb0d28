/*
 * Runs a CustomCallable on a cached thread pool and hands its Bitmap map back to decodeDone on the
 * main thread. executeAsync records a start time and submits a RunnableTask. That task calls
 * call() on a pool thread, posts a RunnableTaskForHandler to the main-Looper Handler, then shuts
 * the executor down. So each runner accepts work only until its first task finishes; later
 * executeAsync calls are rejected, and the exception is only printed.
 */
package com.samsung.android.widget.pictureframe.concurrent

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class ConcurrentRunner {
    private val executorService = Executors.newCachedThreadPool()
    private val handler: Handler = Handler(Looper.getMainLooper())

    private var timeStart: Long = 0
    private var timeEnd: Long = 0

    // Delivers the decoded result back on the main thread.
    inner class RunnableTaskForHandler(
        private val callable: CustomCallable<HashMap<Int, Bitmap>>,
        private val result: HashMap<Int, Bitmap>,
    ) : Runnable {

        override fun run() {
            timeEnd = System.currentTimeMillis()
            callable.decodeDone(result)
        }
    }

    // Runs the decode in the background, posts the result and shuts the executor down.
    inner class RunnableTask(
        private val handler: Handler,
        private val callable: CustomCallable<HashMap<Int, Bitmap>>
    ) : Runnable {
        override fun run() {
            val result: HashMap<Int, Bitmap> = callable.call()
            handler.post(RunnableTaskForHandler(callable, result))
            // Shutdown lets tasks already queued finish, but any later execute on this pool
            // throws.
            executorService.shutdown()
        }
    }

    fun executeAsync(callable: CustomCallable<HashMap<Int, Bitmap>>) {
        try {
            timeStart = System.currentTimeMillis()
            this.executorService.execute(RunnableTask(this.handler, callable))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
