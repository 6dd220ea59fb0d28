/*
 * Defines the Room row linking a widget to an album id and album type, plus the steps that create
 * and reshape the albums table across schema versions. Each step runs its SQL in try, logs any
 * exception without rethrowing it, and logs done in finally, so a failed step leaves the schema as
 * far as it got. A table built by either 8 or 9 step lacks album_type until migrateFrom12to13 adds
 * it.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.sqlite.db.SupportSQLiteDatabase
import com.samsung.android.widget.pictureframe.util.Log

@Entity(tableName = "albums")
data class Album(
    @ColumnInfo(name = "widget_id") val widgetId: Int,
    @ColumnInfo(name = "album_id") val albumId: Int,
    @ColumnInfo(name = "album_type") val albumType: Int
) {
    /**
     * Declared in the class body, so it is outside the data class's equals, hashCode and copy; 0
     * on a new row lets SQLite assign the AUTOINCREMENT key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int = 0

    companion object {
        private const val TAG = "Album"

        fun migrateFrom8to12(database: SupportSQLiteDatabase) {
            try {
                // Migration from version 8 to 12
                database.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, widget_id INTEGER NOT NULL, album_id INTEGER NOT NULL)")
                // Needs the old widgets table; a row with appWidgetId 5, widgetType 2 and
                // albumPath "42" becomes widget_id 5, album_id 42, while other widget types are
                // not copied.
                database.execSQL("INSERT INTO albums (widget_id, album_id) SELECT appWidgetId, CAST(albumPath as INT) FROM widgets WHERE widgetType = 2")
            } catch (e: Exception) {
                Log.e(TAG, "migrateAlbumTable 8: error${e.message}")
            } finally {
                Log.i(TAG, "migrateAlbumTable 8: done")
            }
        }

        /**
         * Creates the same table as the version 8 step but copies no rows.
         */
        fun migrateFrom9to12(database: SupportSQLiteDatabase) {
            try {
                // Migration from version 9 to 12
                database.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, widget_id INTEGER NOT NULL, album_id INTEGER NOT NULL)")
            } catch (e: Exception) {
                Log.e(TAG, "migrateAlbumTable 9: error${e.message}")
            } finally {
                Log.i(TAG, "migrateAlbumTable 9: done")
            }
        }

        /** Added Album.album_type */
        fun migrateFrom12to13(database: SupportSQLiteDatabase) {
            try {
                // SQLite needs a non-null default to add a NOT NULL column, so every existing row
                // gets album_type 0.
                database.execSQL("ALTER TABLE albums ADD COLUMN album_type INTEGER DEFAULT 0 NOT NULL")
            } catch (e: Exception) {
                Log.e(TAG, "migratorAlbumTable 12: error${e.message}")
            } finally {
                Log.i(TAG, "migratorAlbumTable 12: done")
            }
        }

        /** Added Album.mxalbum_id */
        fun migrateFrom14to15(database: SupportSQLiteDatabase) {
            try {
                database.execSQL("ALTER TABLE albums ADD COLUMN mxalbum_id INTEGER DEFAULT NULL")
            } catch (e: Exception) {
                Log.e(TAG, "migratorAlbumTable 14: error${e.message}")
            } finally {
                Log.i(TAG, "migratorAlbumTable 14: done")
            }
        }

        /** Removed Album.mxalbum_id */
        fun migrateFrom17to18(database: SupportSQLiteDatabase) {
            try {
                // Runs inside the same try as the logging, so a missing column is logged and the
                // upgrade goes on.
                database.execSQL("ALTER TABLE albums DROP COLUMN mxalbum_id")
            } catch (e: Exception) {
                Log.e(TAG, "migratorAlbumTable 17: error${e.message}")
            } finally {
                Log.i(TAG, "migratorAlbumTable 17: done")
            }
        }
    }
}
