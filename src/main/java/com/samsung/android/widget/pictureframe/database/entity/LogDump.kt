/*
 * Defines the Room row for one stored log line with its time and type, and the step that creates
 * its table.
 */
package com.samsung.android.widget.pictureframe.database.entity

import android.util.Log
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.sqlite.db.SupportSQLiteDatabase

@Entity(tableName = "logDump")
data class LogDump(
    @ColumnInfo(name = "timestamp") val timestamp: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "type") val type: Int,
    @ColumnInfo(name = "log") val log: String
) {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Int = 0

    companion object {
        /**
         * Inside the companion, this is the companion object, so the tag is its class's simple
         * name, Companion.
         */
        private val TAG = this::class.java.simpleName

        /** Added logDump table */
        fun migrateFrom13to14(database: SupportSQLiteDatabase) {
            try {
                // Column types and NOT NULL match the entity's fields.
                database.execSQL("CREATE TABLE logDump (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, timestamp INTEGER NOT NULL, type INTEGER NOT NULL, log TEXT NOT NULL)")
            } catch (e: Exception) {
                Log.e(TAG, "migrateLogDumpTable 13: error${e.message}")
            } finally {
                Log.i(TAG, "migrateLogDumpTable 13: done")
            }
        }
    }
}
