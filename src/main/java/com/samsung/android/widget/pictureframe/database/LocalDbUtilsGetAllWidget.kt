package com.samsung.android.widget.pictureframe.database

/**
 * Get All Widget Data from database
 */
internal suspend fun getAllWidget() = LocalDbHelper.getAllWidgetData()
