/*
 * Maps the stories table, which links story ids to widgets, to a Room entity, and creates that
 * table during migrations from older schemas.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.sqlite.db.SupportSQLiteDatabase
import com.samsung.android.widget.pictureframe.util.Log

/**
 * Each story row must reference an existing widgets.widget_id; deleting a widget or changing its
 * id deletes or updates its stories as well.
 */
@Entity(tableName = "stories",
        indices = [Index("widget_id")],
        foreignKeys = [(ForeignKey(entity = Widget::class,
                parentColumns = ["widget_id"],
                childColumns = ["widget_id"],
                onDelete = ForeignKey.CASCADE,
                onUpdate = ForeignKey.CASCADE,
                deferred = false))])
data class Story(@ColumnInfo(name = "widget_id")
                 val widgetId: Int,
                 @ColumnInfo(name = "story_id")
                 val storyId: Int) {

    companion object {
        private const val TAG = "Story"
        /**
         * SQL errors, such as the table already existing, are only logged, so the migration goes
         * on; the done message is logged either way.
         */
        fun migrateFrom9to12(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "CREATE TABLE stories " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, widget_id INTEGER NOT NULL, story_id INTEGER NOT NULL)"
                )
            } catch (e: Exception) {
                Log.e(TAG, "createStoryTable 9: error" + e.message)
            } finally {
                Log.i(TAG, "createStoryTable 9: done")
            }
        }
        /**
         * Runs the same CREATE TABLE as migrateFrom9to12; only the log text differs.
         */
        fun migrateFrom8to12(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "CREATE TABLE stories " +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, widget_id INTEGER NOT NULL, story_id INTEGER NOT NULL)"
                )
            } catch (e: Exception) {
                Log.e(TAG, "createStoryTable 8: error" + e.message)
            } finally {
                Log.i(TAG, "createStoryTable 8: done")
            }
        }
    }

    // An id of 0 lets SQLite assign the key on insert; because it is declared outside the
    // constructor, data class equals and copy ignore it.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id = 0
}
