/*
 * Gives a command the activity and context it runs with; either may be null.
 */
package com.samsung.android.widget.pictureframe.command

import android.app.Activity
import android.content.Context

interface EventContext {
    val activity: Activity?

    val context: Context?
}
