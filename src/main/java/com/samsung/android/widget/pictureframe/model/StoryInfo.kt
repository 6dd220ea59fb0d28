package com.samsung.android.widget.pictureframe.model

/**
 * Data class to hold Story data.
 */
data class StoryInfo(var widgetId: Int, val cloudSyncIds: List<String>?)
