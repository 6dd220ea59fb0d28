/*
 * ContentProviderCallerImpl stores the application context and an optional tag, and adds no
 * behaviour.
 */
package com.samsung.android.app.sdk.deepsky.common

import android.content.Context

class ContentProviderCallerImpl(
    context: Context,
    private val tag: String = ""
) : ContentProviderCaller {
    private val applicationContext: Context = context.applicationContext

    companion object
}
