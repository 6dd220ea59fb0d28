/*
 * Callbacks for a keyguard dismiss request's success or failure.
 */
package com.samsung.android.widget.pictureframe.command

interface RequestDismissKeyGuardListener {
    fun onDismissKeyguardSucceeded()

    fun onDismissKeyguardFail()
}
