package com.samsung.android.widget.pictureframe.logger

import a.Collections2
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Trace
import android.text.TextUtils
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import h1.Tracker
import h1.TrackerConfig
import l1.ParamEncoder
import n1.Diagnostics
import N0.SendTask
import w0.TaskExecutor
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class sends logs for analytics logging.
 */
class AnalyticsLogger private constructor() {
    private val LOGGER_TAG = "AnalyticsLogger"
    private val mAnalyticsCount = AtomicInteger(0)
    private val mLogHandler: Handler
    private val mLogQueue = ConcurrentLinkedQueue<LogItem>()
    private var mLogThread: LogThread? = null
    private var MSG_FLUSH_LOG = 0

    companion object {
        @Volatile
        private var sInstance: AnalyticsLogger? = null

        private var checkSA: Boolean = false

        /**
         * Double-checked locking on the volatile field; once created the instance is never
         * cleared.
         */
        fun getInstance(): AnalyticsLogger {
                if (null == sInstance) {
                    synchronized(this) {
                        if (null == sInstance) {
                            sInstance = AnalyticsLogger()
                        }
                    }
                }
                return sInstance!!
            }
    }

    init {
        val looper = Looper.getMainLooper()
        // The handler is on the main looper but only wakes the log thread; building and sending
        // happen off the main thread.
        mLogHandler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_FLUSH_LOG) {
                    flushLog()
                }
            }
        }
    }

    /**
     * Pool of reusable [LogItem] instances.
     */
    internal object LogItemPool {
        private val sPool = ConcurrentLinkedQueue<LogItem>()

        /**
         * The pool is unbounded and returns a fresh item when empty.
         */
        fun get(): LogItem = sPool.poll() ?: LogItem()

        fun put(item: LogItem) {
            sPool.offer(item)
        }
    }

    /**
     * This class contains all the information(e.g. current time) which will be sent to server.
     */
    internal class LogItem {
        val mEventDetail = HashMap<String, String>()
        var mEventId: String? = null
        var mEventValue: Long? = null
        var mScreenId: String? = null

        companion object {
            /**
             * Obtains a [LogItem] from the pool for an event log.
             *
             * @param screenId A pageView ID of the current screen
             * @param eventId  An Event ID of the current screen
             * @return the {@link LogItem}.
             */
            fun obtain(screenId: String?, eventId: String?): LogItem {
                // Pooled items come back cleared by recycle(), so only the fields set here carry
                // data.
                return LogItemPool.get().apply {
                    mScreenId = screenId
                    mEventId = eventId
                }
            }

            /**
             * Obtains a [LogItem] from the pool for an event log with a detail.
             *
             * @param screenId A pageView ID of the current screen
             * @param eventId  An Event ID of the current screen
             * @return the [LogItem].
             */
            fun obtain(screenId: String?, eventId: String?, detail: String): LogItem {
                return LogItemPool.get().apply {
                    mScreenId = screenId
                    mEventId = eventId
                    mEventDetail["det"] = detail
                }
            }

            /**
             * Obtains a [LogItem] from the pool for an event log with a value.
             *
             * @param screenId  A pageView ID of the current screen
             * @param eventId   An Event ID of the current screen
             * @param eventVal  An Event Value of the current log
             * @return the [LogItem].
             */
            fun obtain(screenId: String?, eventId: String?, eventVal: Long): LogItem {
                return LogItemPool.get().apply {
                    mScreenId = screenId
                    mEventId = eventId
                    mEventValue = eventVal
                }
            }
        }

        private fun buildEvent(): Map<String, String?> {
            val eventInfo = HashMap<String, String?>()
            // The SCREEN_UNKNOWN ID is left out instead of being sent as a page name.
            if (AnalyticsId.Screen.SCREEN_UNKNOWN.toString() != mScreenId) {
                if (!mScreenId.isNullOrEmpty()) {
                    eventInfo["pn"] = mScreenId
                }
            }

            // A value takes precedence over a detail; the two are never sent together.
            if (null != mEventValue) {
                eventInfo["ev"] = mEventValue.toString()
            } else if (mEventDetail.isNotEmpty()) {
                var detail = ParamEncoder.encodeParams(mEventDetail)
                detail = Diagnostics.checkParamVal(detail, 2)
                eventInfo["cd"] = detail
            }

            // A missing event ID is reported, but the event is still built.
            if (mEventId.isNullOrEmpty()) {
                Diagnostics.reportError("Failure to build Log : Event id cannot be null")
            }
            eventInfo["en"] = mEventId

            if (!eventInfo.containsKey("en")) {
                Diagnostics.reportError("Failure to build Log : Event name cannot be null")
                throw NullPointerException()
            }

            eventInfo["t"] = "ev"
            eventInfo["ts"] = System.currentTimeMillis().toString()

            return HashMap<String, String?>(eventInfo)
        }

        private fun buildScreen(): Map<String, String?> {
            val screenInfo = HashMap<String, String?>()

            if (mScreenId.isNullOrEmpty()) {
                Diagnostics.reportError("Failure to set Screen View : Screen name cannot be null.")
            } else {
                screenInfo["pn"] = mScreenId
            }

            // This exception propagates to sendLog's outer catch, ending that drain pass; logs
            // still queued wait for the next flush.
            if (screenInfo["pn"].isNullOrEmpty()) {
                Diagnostics.reportError("Failure to build Log : Screen name cannot be null")
                throw NullPointerException()
            }

            screenInfo["t"] = "pv"
            screenInfo["ts"] = System.currentTimeMillis().toString()

            return HashMap<String, String?>(screenInfo)
        }

        /**
         * This function builds the information(e.g. current time) which will be sent to
         * server as an event separated by screen.
         *
         * @return an [Map] that has the information to send.
         */
        fun build(): Map<String, String?> {
            // The presence of an event ID selects the event over the screen-view format; every
            // postLog overload supplies one.
            return if (null != mEventId) buildEvent() else buildScreen()
        }

        /**
         * Make empty data for making next LogItem.
         */
        fun recycle() {
            mScreenId = null
            mEventId = null
            mEventDetail.clear()
            mEventValue = null
            LogItemPool.put(this)
        }

        override fun toString(): String {
            return "LogItem{" +
                    "S=" + mScreenId +
                    ", E=" + mEventId +
                    ", D=" + mEventDetail +
                    ", V=" + mEventValue +
                    "}"
        }

    } // End of LogItem

    internal class LogThread(private val mRunnable: Runnable) : Thread("AnalyticsLogger") {
        private var mJobAvailable = false
        private var mThreadStopped = false

        private val LOCK = Any()

        fun resumeJob() {
            // The flag lets the thread skip waiting when a flush arrived before it reached wait().
            mJobAvailable = true
            synchronized(LOCK) {
                (LOCK as Object).notify()
            }
        }

        override fun run() {
            while (!mThreadStopped) {
                synchronized(LOCK) {
                    if (!mJobAvailable) {
                        try {
                            (LOCK as Object).wait()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
                // stopThread interrupts the wait, so this runs once more after a stop and drains
                // logs still queued before the loop exits.
                mRunnable.run()
                mJobAvailable = false
            }
        }

        fun stopThread() {
            mJobAvailable = false
            mThreadStopped = true
            interrupt()
        }
    } // End of LogThread

    private fun enqueueLog(logItem: LogItem) {
        mLogQueue.offer(logItem)

        // At most one flush is pending, so every log posted within 600 ms of the first goes out in
        // the same sendLog pass.
        if (!mLogHandler.hasMessages(MSG_FLUSH_LOG)) {
            mLogHandler.sendMessageDelayed(mLogHandler.obtainMessage(MSG_FLUSH_LOG),
                    600L)
        }
    }

    private fun flushLog() {
        mLogThread?.resumeJob()
    }

    private fun registerSettingsPref() {
        val prefSettingsNameVals = HashMap<String, HashSet<String>>()
        val settingKeys = arrayOf(AnalyticsId.Status.STATUS_IMAGE_TO_SHOW.toString(),
                AnalyticsId.Status.STATUS_DISPLAY_METHOD.toString(),
                AnalyticsId.Status.STATUS_BACKGROUND_COLOR.toString(),
                AnalyticsId.Status.STATUS_TRANSPARENCY.toString())
        val settingKeyVals = settingKeys.toHashSet()
        val prefName = Pref.prefsAnalyticsName

        if (settingKeyVals.isEmpty()) {
            Diagnostics.reportError("Failure to build logs [setting preference] : Setting " +
                    "keys cannot be null."
            )
        }
        val keyValMap = HashMap<String, String?>()
        for (key in settingKeyVals) {
            // validate key
            if (TextUtils.isEmpty(key)) continue
            keyValMap[key] = null
        }
        if (keyValMap.isEmpty()) {
            Diagnostics.reportError("Failure to build logs [setting preference] : Setting " +
                    "keyVals cannot be null."
            )
        }
        // put the preference name with an empty value set
        if (!prefSettingsNameVals.containsKey(prefName) && !TextUtils.isEmpty(prefName)) {
            prefSettingsNameVals.put(prefName, HashSet())
        } else if (TextUtils.isEmpty(prefName)) {
            Diagnostics.reportError("Failure to build logs [setting preference] : Preference name " +
                    "cannot be null."
            )
        }
        // get the values in the given pref
        val prefSet: HashSet<String> = prefSettingsNameVals.get(prefName)!!

        for ((key1, value) in keyValMap) {
            if (TextUtils.isEmpty(key1)) continue
            var key: String = key1
            if (value != null) {
                key += "\u0006" + value
            }
            prefSet.add(key)
        }

        val tracker: Tracker? = Tracker.getInstance()
        Collections2.debug(prefSettingsNameVals.toString())
        val settingPrefs = HashMap<String, HashSet<String>>(prefSettingsNameVals)
        tracker!!
        // A missing sender is caught and logged, so setting registration failure does not abort
        // initialize.
        try {
            val sender = tracker.sender!!
            Trace.beginAsyncSection(
                    "Tracker registerSettingPref SingleThreadExecutor",
                    499562429)
            TaskExecutor.getInstance().execute(SendTask(sender,
                    settingPrefs,
                    13))
            Trace.endAsyncSection(
                    "Tracker registerSettingPref SingleThreadExecutor",
                    499562429)
        } catch (nullPointerException: NullPointerException) {
            Collections2.error(Tracker::class.java, nullPointerException)
        }
    }

    private fun sendLog() {
        try {
            var log: LogItem?
            while (null != mLogQueue.poll().also { log = it }) {
                val tracker = Tracker.getInstance()
                val logMap = log!!.build()
                tracker!!
                Collections2.trace("sendLog")
                try {
                    val sender = tracker.sender!!
                    Trace.beginAsyncSection(
                            "Tracker SendLog SingleThreadExecutor",
                            1468411569)
                    TaskExecutor.getInstance().execute(SendTask(sender,
                            logMap, 12))
                    Trace.endAsyncSection(
                            "Tracker SendLog SingleThreadExecutor",
                            1468411569)
                } catch (ignore: NullPointerException) {
                }

                // Safe to reuse here because build() returned a new map, so SendTask does not see
                // later changes to this item.
                log!!.recycle()
                log = null
            }
        } catch (e: Exception) {
            com.samsung.android.widget.pictureframe.util.Log.e("AnalyticsLogger",
                "fail to send analytics log")
        }
    }

    private fun startLogThread() {
        Log.d(LOGGER_TAG, "startLogThread")
        mLogThread = LogThread(Runnable {
            sendLog()
        })
        mLogThread!!.start()
    }

    private fun stopLogThread() {
        Log.d(LOGGER_TAG, "stopLogThread")
        if (null != mLogThread) {
            mLogThread!!.stopThread()
            mLogThread = null
        }
    }

    @Synchronized
    fun open() {
        // Reference counted: open, open, close leaves the thread running; only the close that
        // brings the count back to 0 stops it.
        if (0 == mAnalyticsCount.getAndIncrement()) {
            startLogThread()
        }
    }

    @Synchronized
    fun close() {
        if (0 == mAnalyticsCount.decrementAndGet()) {
            stopLogThread()
        }
    }

    /**
     * Initialize analytics library
     */
    fun initialize(context: Application) {
        try {
            // checkSA lives in the companion, so initialization happens once per process; it is
            // set only after Tracker.start returns, so a failed start can be retried.
            if (checkSA) return

            val settings = TrackerConfig().apply {
                dataCenter = -1
                defaultTrackerId = "YOUR_TRACKER_ID"
                appVersion = "12.0"
                debugMode = true
            }

            Tracker.start(context, settings)
            checkSA = true
            // This runs after Tracker.start because it needs Tracker.getInstance().
            registerSettingsPref()
        } catch (error: Exception) {
            Log.e(LOGGER_TAG, "initialize analytics failed", error)
        }
    }

    /**
     * Post log for screen
     *
     * @param screenId a pageView ID of the current screen
     * @param eventId  an Event ID of the current screen
     */
    fun postLog(screenId: String?, eventId: String?) {
        // Null IDs drop the log with only an error message.
        if (null == screenId || null == eventId) {
            Log.e(
                LOGGER_TAG,
                "postLog failed: screenId is null or eventId is null")
            return
        }

        enqueueLog(LogItem.obtain(screenId, eventId))
    }

    /**
     * Post log for event
     *
     * @param screenId a pageView ID of the current screen
     * @param eventId  an Event ID of the current screen
     * @param detail  an Event Detail of the current screen Log
     */
    fun postLog(screenId: String?, eventId: String?, detail: String?) {
        if (null == screenId || null == eventId || null == detail) {
            Log.e(
                LOGGER_TAG,
                "postLog failed: screenId is null or eventId is null or detail is null")
            return
        }

        enqueueLog(LogItem.obtain(screenId, eventId, detail))
    }

    /**
     * Post log for event
     *
     * @param screenId  a pageView ID of the current screen
     * @param eventId   Event ID of the current screen
     * @param eventVal  Event value of the event log
     */
    fun postLog(screenId: String?, eventId: String?, eventVal: Int) {
        // A value of 0 is still sent as "ev", since only a null value falls back to detail.
        if (null == screenId || null == eventId) {
            Log.e(
                LOGGER_TAG,
                "postLog failed: screenId is null or eventId is null")
            return
        }

        enqueueLog(LogItem.obtain(screenId, eventId, eventVal.toLong()))
    }
}
