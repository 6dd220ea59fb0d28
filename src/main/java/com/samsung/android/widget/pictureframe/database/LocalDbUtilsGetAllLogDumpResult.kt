package com.samsung.android.widget.pictureframe.database

/**
 * Get logDump settings from database
 *
 * - Runs on caller thread / IO thread (dependent on the caller)
 */
internal fun getAllLogDumpResult() = LocalDbHelper.getAllLogDump()
