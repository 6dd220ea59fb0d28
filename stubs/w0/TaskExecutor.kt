// Stand-in for the analytics SDK's executor, named w0.TaskExecutor in the code (the SDK is shrunk
// and renamed; no registry serves it): one background (daemon) thread that runs the tasks in
// order.
package w0

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskExecutor private constructor() {
    private val mExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "AnalyticsSDK").apply { isDaemon = true }
    }

    fun execute(task: Runnable) {
        mExecutor.execute(task)
    }

    companion object {
        private val sInstance by lazy { TaskExecutor() }

        fun getInstance(): TaskExecutor = sInstance
    }
}
