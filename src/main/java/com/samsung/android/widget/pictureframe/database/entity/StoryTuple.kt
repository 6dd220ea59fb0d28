/*
 * Maps a query row that pairs a widget id with a nullable story_ids text column.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

data class StoryTuple(
        @ColumnInfo(name = "widget_id")
        val widgetId: Int,
        @ColumnInfo(name = "story_ids")
        val storyIds: String?
)
