package com.samsung.android.widget.pictureframe.database

/**
 * Get story id data from database
 *
 * - Runs on caller thread / IO thread (dependent on the caller)
 */
internal fun getAllStoryIdDataResult() = LocalDbHelper.getAllStoryData()
