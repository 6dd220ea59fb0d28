/*
 * Room data-access interface for StoryTable, which keeps storyId and orientation per widget id
 * (wid). insertAll replaces rows on a key conflict, and updateConflictWid moves all of a widget's
 * stories to a new wid.
 */
package com.samsung.android.widget.pictureframe.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.database.entity.StoryIdTuple
import com.samsung.android.widget.pictureframe.database.entity.StoryTuple

@Dao
interface StoryDao {
    @Query("DELETE FROM StoryTable")
    fun nukeTable()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(story: List<Story?>?)

    @Query("UPDATE StoryTable SET wid = :newWid WHERE wid = :oldWid")
    fun updateConflictWid(oldWid: Int, newWid: Int)

    /**
     * Only non-negative storyIds are returned. Rows with a negative storyId can still be read
     * through getStory and getAllStoryData.
     */
    @Query("SELECT storyId FROM StoryTable WHERE wid = :widgetId AND storyId >= 0")
    fun getStoryIds(widgetId: Int): List<StoryIdTuple>

    @Query("SELECT * FROM StoryTable WHERE wid = :widgetId")
    fun getStory(widgetId: Int): List<Story>?

    @Query("SELECT storyId, orientation FROM StoryTable")
    fun getAllStoryData(): List<StoryTuple>

    @Query("delete from StoryTable where wid = :widgetId")
    fun removeStories(widgetId: Int)
}
