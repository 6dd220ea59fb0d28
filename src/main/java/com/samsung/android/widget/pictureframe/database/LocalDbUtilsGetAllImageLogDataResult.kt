package com.samsung.android.widget.pictureframe.database

/**
 * Get Image Log information from DB.
 *
 * - Runs on caller thread / IO thread (dependent on the caller)
 */
internal fun getAllImageLogDataResult() = LocalDbHelper.getAllImageLogData()
