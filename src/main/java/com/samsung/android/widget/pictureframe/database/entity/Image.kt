/*
 * Defines the Room row for one picture of a widget, holding a local file path, a cloud id and an
 * optional burst group, plus the steps that build the images table. migrateTo12 creates media_id
 * and file_path, migrateFrom15to16 turns file_path into cloud_id, and migrateFrom18to19 moves
 * media_id into local_filepath. Each step logs failures instead of rethrowing them.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.sqlite.db.SupportSQLiteDatabase
import com.samsung.android.widget.pictureframe.util.Log

@Entity(tableName = "images")
data class Image(
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    @ColumnInfo(name = "local_filepath") val localFilePath: String?,
    @ColumnInfo(name = "cloud_id") val cloudId: String?,
    @ColumnInfo(name = "burst_group_id") val burstGroupId: Int?
) {
    /**
     * Body property, so it is not part of equals or copy; 0 lets SQLite pick the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int = 0

    companion object {
        private const val TAG = "Image"

        /** Added Images.burst_group_id and renamed Images.file_path */
        fun migrateFrom15to16(database: SupportSQLiteDatabase) {
            try {
                // Rename and add share one try, so if the rename throws, burst_group_id is not
                // added either.
                database.execSQL("ALTER TABLE images RENAME COLUMN file_path TO cloud_id")
                database.execSQL("ALTER TABLE images ADD COLUMN burst_group_id INTEGER DEFAULT null")
            } catch (e: Exception) {
                Log.e(TAG, "migratorImageTable 15: error${e.message}")
            } finally {
                Log.i(TAG, "migratorImageTable 15: done")
            }
        }

        /**
         * Added Images.local_filepath and migrated contents of Images.media_id to local_filepath
         * Removed Images.media_id
         */
        fun migrateFrom18to19(database: SupportSQLiteDatabase) {
            // The copy must run before the drop, or the media_id values are lost; a stored
            // media_id of 37 lands in the TEXT column as '37'.
            try {
                // add local_filepath TEXT column
                database.execSQL("ALTER TABLE images ADD COLUMN local_filepath TEXT DEFAULT null")
                // copy contents of media_id to local_filepath
                database.execSQL("UPDATE images SET local_filepath = media_id")
                // drop media_id column
                database.execSQL("ALTER TABLE images DROP COLUMN media_id")
            } catch (e: Exception) {
                Log.e(TAG, "migratorImageTable 18: error${e.message}")
            } finally {
                Log.i(TAG, "migratorImageTable 18: done")
            }
        }

        /** Added Images table */
        fun migrateTo12(database: SupportSQLiteDatabase) {
            try {
                // media_id and file_path are nullable, so a row can hold either kind of reference.
                database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, widget_id INTEGER NOT NULL, media_id INTEGER DEFAULT null, file_path TEXT DEFAULT null)")
            } catch (e: Exception) {
                Log.e(TAG, "migrateImageTable: error${e.message}")
            } finally {
                Log.i(TAG, "migrateImageTable: done")
            }
        }
    }
}
