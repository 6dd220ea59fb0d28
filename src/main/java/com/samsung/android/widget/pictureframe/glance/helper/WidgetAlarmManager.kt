/*
 * Schedules a single wall-clock alarm at a fixed delay from now, which fires the PendingIntent
 * from ExactRepeatingAlarmReceiver. init guards setup with a flag shared across the process, so
 * only the first call schedules. cancel clears that flag and removes the alarm, while setup and
 * setupOneMinute schedule every time they are called.
 */
package com.samsung.android.widget.pictureframe.glance.helper

import android.app.AlarmManager
import android.content.Context
import androidx.core.content.ContextCompat
import com.samsung.android.widget.pictureframe.util.Log

class WidgetAlarmManager(private val context: Context) {
    private val TAG = "WidgetAlarmManager"
    /**
     * 5,000 ms; setupOneMinute uses four times this, which is 20,000 ms.
     */
    private val HOME_INTERVAL_TIME: Long = 5 * 1000

    /**
     * Fetched on first use; requireNotNull throws if the service cannot be obtained.
     */
    private val alarmManager: AlarmManager by lazy {
        requireNotNull(ContextCompat.getSystemService(context, AlarmManager::class.java))
    }

    private fun setRepeatingAlarm(
        triggerTime: Long,
        repeatInterval: Long
    ) {
        // Exact timing is used only when the app may schedule exact alarms; otherwise the system
        // may defer delivery, and with RTC the alarm does not wake a sleeping device.
        val canScheduleExact = alarmManager.canScheduleExactAlarms()
        when {
            !canScheduleExact -> alarmManager.set(
                AlarmManager.RTC,
                triggerTime,
                ExactRepeatingAlarmReceiver.pendingIntent(context)
            )
            else -> alarmManager.setExact(
                AlarmManager.RTC,
                triggerTime,
                ExactRepeatingAlarmReceiver.pendingIntent(context)
            )
        }
    }

    private fun setupIntervalAlarm(interval: Long) {
        // The trigger time is an absolute wall-clock value, e.g. now plus 5,000 ms for setup.
        val firstAlarmTime = System.currentTimeMillis() + interval
        setRepeatingAlarm(firstAlarmTime, interval)
    }

    fun cancel() {
        Log.gi(TAG, "Cancelling alarm")
        mInitial = false
        // Uses the same pendingIntent(context) call as scheduling does.
        alarmManager.cancel(ExactRepeatingAlarmReceiver.pendingIntent(context))
    }

    fun init() {
        if (!mInitial) {
            mInitial = true
            setup()
        }
    }

    fun setup() {
        Log.gi(TAG, "setup alarm")
        setupIntervalAlarm(HOME_INTERVAL_TIME)
    }

    fun setupOneMinute() {
        Log.gi(TAG, "setup alarm one minute")
        setupIntervalAlarm(HOME_INTERVAL_TIME * 4)
    }

    companion object {
        /**
         * Lives in the companion, so every WidgetAlarmManager instance shares it, whatever context
         * it was created with.
         */
        private var mInitial = false
    }
}
