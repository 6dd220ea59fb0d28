/*
 * Room access to WidgetSizeTable, which holds one size row per widget id (wid).
 */
package com.samsung.android.widget.pictureframe.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.samsung.android.widget.pictureframe.database.entity.WidgetSize

@Dao
interface WidgetSizeDao {
    /**
     * REPLACE overwrites the stored size of a widget when its key is already present.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addWidgetSize(widgetSize: WidgetSize?)

    @Query("SELECT * FROM WidgetSizeTable WHERE wid = :widgetId")
    fun getWidgetSize(widgetId: Int): WidgetSize?

    @Query("delete from WidgetSizeTable where wid = :widgetId")
    fun removeWidgetSize(widgetId: Int)

    @Query("delete from WidgetSizeTable")
    fun nukeTable()
}
