/*
 * Room data-access interface for WidgetTable, where each row is identified by wid and carries a
 * widget_type and a cover_widget_state. getWidgetId returns one wid of a type in state 1, while
 * getAllWidgetIdByType lists the wids of that type in state 0.
 */
package com.samsung.android.widget.pictureframe.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.database.entity.WidgetIdTuple
import com.samsung.android.widget.pictureframe.database.entity.WidgetTypeTuple

@Dao
interface WidgetDao {
    @Query("DELETE FROM WidgetTable")
    fun nukeTable()

    /**
     * IGNORE silently skips an insert that clashes on a key and keeps the existing row, unlike the
     * REPLACE inserts of the other tables.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addWidget(widget: Widget?)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addAllWidgets(widgets: List<Widget?>?)

    /**
     * Room matches the row by primary key. If no row has that key, nothing is written.
     */
    @Update
    fun update(widget: Widget?)

    /**
     * Re-points the row of oldWid to newWid.
     */
    @Query("UPDATE WidgetTable SET wid = :newWid WHERE wid = :oldWid")
    fun updateConflictWid(oldWid: Int, newWid: Int)

    @Query("SELECT wid FROM WidgetTable")
    fun getAllWidgetId(): List<Int>

    @Query("SELECT wid FROM WidgetTable WHERE widget_type = :type")
    fun getAllWidgetId(type: Int): List<Int>

    @Query("SELECT wid FROM WidgetTable WHERE widget_type NOT IN (:listWidgetType)")
    fun getAllWidgetIdNotInWidgetType(listWidgetType: List<Int>): List<Int>

    @Query("SELECT * FROM WidgetTable")
    fun getAllWidget(): List<Widget>

    /**
     * Returns null when no widget has that wid.
     */
    @Query("SELECT widget_type FROM WidgetTable WHERE wid = :widgetId")
    fun getWidgetType(widgetId: Int): WidgetTypeTuple?

    @Query("SELECT * FROM WidgetTable WHERE wid = :widgetId")
    fun getWidget(widgetId: Int): Widget?

    @Query("SELECT wid FROM WidgetTable WHERE widget_type = :widgetType and cover_widget_state = 1")
    fun getWidgetId(widgetType: Int): WidgetIdTuple?

    @Query("SELECT wid FROM WidgetTable WHERE widget_type = :widgetType AND cover_widget_state = 0")
    fun getAllWidgetIdByType(widgetType: Int): List<Int>

    @Query("DELETE FROM WidgetTable WHERE wid = :widgetId")
    fun removeWidget(widgetId: Int)

    /**
     * Rewrites type and widget_type in one statement, so the two columns never differ in step.
     */
    @Query("UPDATE WidgetTable SET type = :newType, widget_type = :newWidgetType WHERE wid = :widgetId")
    fun migrateCoverWidget(widgetId: Int, newType: Int, newWidgetType: Int)
}
