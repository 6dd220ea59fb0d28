/*
 * Maps one row per widget id in the widgetSize table (a size type plus minimum and maximum width
 * and height) and provides raw SQL helpers that build or rebuild that table during schema
 * migrations. The rebuild helpers follow one sequence: create widgetSize_temp with the wanted
 * columns, optionally copy rows into it, drop widgetSize and rename the temp table into its place.
 * Each helper catches any exception, logs it and returns normally, so a failed statement never
 * stops the caller's migration. The "done" message in each finally block is logged on failure as
 * well as on success.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.sqlite.db.SupportSQLiteDatabase
import com.samsung.android.widget.pictureframe.util.Log

/**
 * widget_id is the primary key, so a widget has at most one size row; the "0" column defaults
 * match the Kotlin defaults, so WidgetSize(5) and a row inserted by SQL with only widget_id both
 * read back as size type 0 with all four bounds 0.
 */
@Entity(tableName = "widgetSize")
data class WidgetSize(
        @PrimaryKey
        @ColumnInfo(name = "widget_id")
        val widgetId: Int,
        @ColumnInfo(name = "sizeType", defaultValue = "0")
        val sizeType: Int = 0,
        @ColumnInfo(name = "minWidth", defaultValue = "0")
        val minWidth: Int = 0,
        @ColumnInfo(name = "minHeight", defaultValue = "0")
        val minHeight: Int = 0,
        @ColumnInfo(name = "maxWidth", defaultValue = "0")
        val maxWidth: Int = 0,
        @ColumnInfo(name = "maxHeight", defaultValue = "0")
        val maxHeight: Int = 0
) {
    companion object {
        private val TAG: String = "WidgetSize"

        /**
         * Recreates the widget size table with only the widget id and size type columns.
         * Existing rows are dropped.
         */
        fun createNewWidgetSizeTable(database: SupportSQLiteDatabase) {
            try {
                // Building a fresh table and renaming it replaces the whole column set at once;
                // here only widget_id and sizeType survive.
                database.execSQL(
                        "CREATE TABLE widgetSize_temp (" +
                                "widget_id INTEGER PRIMARY KEY NOT NULL, " +
                                "sizeType INTEGER DEFAULT 0 NOT NULL)"
                )
                // The drop must come before the rename, because the rename needs the name
                // widgetSize to be free.
                database.execSQL("DROP TABLE IF EXISTS widgetSize")
                database.execSQL("ALTER TABLE widgetSize_temp RENAME TO widgetSize")
            } catch (ex: Exception) {
                // The exception is only logged and not rethrown, so the caller cannot tell whether
                // the table was rebuilt.
                Log.e(TAG, "migratorWidgetSizeTable: error" + ex.message)
            } finally {
                Log.i(TAG, "migratorWidgetSizeTable: done")
            }
        }

        /**
         * Migrates table from version 21 to version 22.
         */
        fun migrateFrom21to22(database: SupportSQLiteDatabase) {
            try {
                // The four new columns are NOT NULL DEFAULT 0, matching the entity's ColumnInfo
                // defaults, so the copied rows receive 0 for each of them.
                database.execSQL(
                        "CREATE TABLE widgetSize_temp " +
                                "(widget_id INTEGER PRIMARY KEY NOT NULL, " +
                                "sizeType INTEGER DEFAULT 0 NOT NULL, " +
                                "minWidth INTEGER DEFAULT 0 NOT NULL, " +
                                "minHeight INTEGER DEFAULT 0 NOT NULL, " +
                                "maxWidth INTEGER DEFAULT 0 NOT NULL, " +
                                "maxHeight INTEGER DEFAULT 0 NOT NULL)"
                )
                // Widget ids and size types are copied from the old table; the new size columns
                // start at their defaults.
                database.execSQL(
                        "INSERT INTO widgetSize_temp (widget_id, sizeType) " +
                                "SELECT widget_id, sizeType FROM widgetSize"
                )
                // Dropping happens only after the INSERT ... SELECT, so widget ids and size types
                // are already in the temp table when the old table goes away.
                database.execSQL("DROP TABLE IF EXISTS widgetSize")
                database.execSQL("ALTER TABLE widgetSize_temp RENAME TO widgetSize")
            } catch (ex: Exception) {
                Log.e(TAG, "migrateWidgetSizeTable 21 to 22: error" + ex.message)
            } finally {
                Log.i(TAG, "migrateWidgetSizeTable 21 to 22: done")
            }
        }

        /**
         * Creates the widget size table for version 12.
         */
        fun migrateTo12(database: SupportSQLiteDatabase) {
            try {
                // There is no IF NOT EXISTS, so this statement fails if widgetSize already exists;
                // that failure is logged and swallowed like any other.
                database.execSQL(
                        "CREATE TABLE widgetSize (" +
                                "widget_id INTEGER PRIMARY KEY NOT NULL, " +
                                "minWidth INTEGER DEFAULT 0 NOT NULL, " +
                                "minHeight INTEGER DEFAULT 0 NOT NULL, " +
                                "maxWidth INTEGER DEFAULT 0 NOT NULL, " +
                                "maxHeight INTEGER DEFAULT 0 NOT NULL)"
                )
            } catch (ex: Exception) {
                Log.e(TAG, "migrateWidgetSizeTable 12: error" + ex.message)
            } finally {
                Log.i(TAG, "migrateWidgetSizeTable 12: done")
            }
        }
    }
}
