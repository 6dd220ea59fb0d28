/*
 * Holds just the story_id column of a query result row.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo

data class StoryIdTuple(
    @ColumnInfo(name = "story_id")
    val storyId: Int
)
