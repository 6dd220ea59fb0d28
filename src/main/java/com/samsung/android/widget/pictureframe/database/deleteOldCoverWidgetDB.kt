package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.deleteOldCoverWidgetDB() {
    async(Dispatchers.IO) {
        val coverWidgetIdList = LocalDbHelper.getAllWidgetId(3)
        Log.i("LocalDbUtils", "deleteOldCoverWidgetDB# coverWidgetIdList size = ${coverWidgetIdList?.size}")
        if (coverWidgetIdList != null) {
            // keep only the last cover widget
            if (coverWidgetIdList.size > 1) {
                // Every id except the last is removed; e.g. ids [4, 7, 9] leave only 9. A null,
                // empty or one-id list removes nothing.
                for (i in 0 until coverWidgetIdList.size - 1) {
                    LocalDbHelper.removeWidget(coverWidgetIdList[i])
                }
            }
        }
    }.await()
}
