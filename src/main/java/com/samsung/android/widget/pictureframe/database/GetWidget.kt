package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.util.Log
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Results come back through the refs. If the 500 ms timeout fires, isTimeOut becomes true, and any
 * other exception propagates.
 */
suspend fun getWidget(widgetId: Int, isTimeOut: Ref.BooleanRef, widget: Ref.ObjectRef<Widget?>) {
    try {
        withTimeout(500) {
            widget.element = LocalDbHelper.getWidget(widgetId)
        }
    } catch (e: TimeoutCancellationException) {
        isTimeOut.element = true
        Log.e("LocalDbUtils", "getFaceData time out")
    }
}
