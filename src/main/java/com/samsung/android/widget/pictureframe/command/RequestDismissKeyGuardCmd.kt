/*
 * Asks the system to dismiss the keyguard for an activity and reports the outcome to a listener,
 * treating error and cancel alike as failure.
 */
package com.samsung.android.widget.pictureframe.command

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.util.Log

class RequestDismissKeyGuardCmd {
    private val TAG : String = "RequestDismissKeyGuardCmd"
    /**
     * Returns true in every case, even when no KeyguardManager is available and nothing is
     * requested. The outcome comes only through the listener, which is never called in that case.
     */
    fun onExecute(activity: Activity, listener: RequestDismissKeyGuardListener): Boolean {
        val keyguardManager = activity
            .applicationContext
            .getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?

        Log.i(TAG, "requestDismissKeyguard")
        keyguardManager?.requestDismissKeyguard(activity, object : KeyguardManager.KeyguardDismissCallback() {
                override fun onDismissError() {
                    super.onDismissError()
                    listener.onDismissKeyguardFail()
                }

                override fun onDismissSucceeded() {
                    super.onDismissSucceeded()
                    Log.d(TAG, "requestDismissKeyguard Succeeded")
                    listener.onDismissKeyguardSucceeded()
                }

                override fun onDismissCancelled() {
                    super.onDismissCancelled()
                    listener.onDismissKeyguardFail()
                }
            }
        )

        return true
    }
}
