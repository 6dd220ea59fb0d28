package com.samsung.android.widget.pictureframe.util

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * All callbacks run on the main thread, with msg.what carrying the key and msg.obj the OnTimer.
 */
object Timer {
    interface OnTimer {
        fun onTimer(timerKey: Int)
    }

    /**
     * Timer Handler using main looper
     */
    private val mTimerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            (msg.obj as OnTimer).onTimer(msg.what)
            super.handleMessage(msg)
        }
    }

    private var sTimerIndex = 1000

    /**
     * Stops the timer associated with the given key. If a timer exists for the provided key,
     * `removeMessages` is called to cancel any pending callbacks.
     * @param timerKey The key identifying the timer to be stopped.
     */
    private fun stopTimer(timerKey: Int) {
        // Removes every pending message with this key, whatever its OnTimer.
        if (mTimerHandler.hasMessages(timerKey)) {
            mTimerHandler.removeMessages(timerKey)
        }
    }

    /**
     * Each read returns a new key, counting up from 1000.
     */
    fun getTimerId(): Int = sTimerIndex++

    /**
     * Start timer that is associated with the given key.
     * If there is running timer already associated with the given `key`, it will be stopped
     * and its pending messages removed from the message queue.
     * @param key The key identifying the timer
     * @param interval Specify the delayed time for calling [OnTimer.onTimer]
     * @param onTimer [OnTimer] to be called when the timer fires
     */
    fun startTimer(key: Int, interval: Long, onTimer: OnTimer) {
        // At most one callback is pending per key, so restarting replaces it.
        stopTimer(key)
        mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(key, 0, 0, onTimer), interval)
    }
}
