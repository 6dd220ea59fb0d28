/*
 * Maps the widgets table, one row per widget id with its display settings, to a Room entity, and
 * holds the raw SQL steps that move older widgets tables to the current columns. Each migration
 * runs its statements in order inside one try block, so a failing statement skips the rest of that
 * step and is only logged. Both the plain and the Flipable 17→18 steps leave dark_mode and
 * background_alpha_old in the table, and migrateFrom19to20 reads them and then drops them.
 */
package com.samsung.android.widget.pictureframe.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.sqlite.db.SupportSQLiteDatabase
import com.samsung.android.widget.pictureframe.util.Log

@Entity(tableName = "widgets",
        indices = [Index("widget_id")])

/**
 * These Kotlin defaults apply only when a Widget is built in code; rows changed by the migrations
 * below take the SQL DEFAULT values instead.
 */
data class Widget(
    @PrimaryKey()
    @ColumnInfo(name = "widget_id")
    val widgetId: Int,
    @ColumnInfo(name = "type")
    val type: Int = 0,
    @ColumnInfo(name = "widget_type")
    val widgetType: Int,
    @ColumnInfo(name = "background_shape")
    val bgShape: Int = 1,
    @ColumnInfo(name = "background_enable")
    val bgEnable: Int = 1,
    @ColumnInfo(name = "scale_type")
    val scaleType: Int = 0,
    @ColumnInfo(name = "background_color")
    val bgColor: Int = 0,
    @ColumnInfo(name = "background_alpha")
    val bgAlpha: Int = 2,
    @ColumnInfo(name = "album_count")
    val albumCount: Int = 0
) {
    companion object {
        private const val TAG = "Widget"

        // Rebuilds the table: cmd runs after widget_temp is created and before widgets is replaced by it
        fun migrateTo12(database: SupportSQLiteDatabase, cmd: String) {
            try {
                // The rebuilt table has dark_mode but no type, background_shape or
                // background_enable column; later steps add or drop these.
                database.execSQL(
                        "CREATE TABLE widget_temp (" +
                                "widget_id INTEGER PRIMARY KEY NOT NULL, " +
                                "widget_type INTEGER DEFAULT 0 NOT NULL, " +
                                "scale_type INTEGER DEFAULT 0 NOT NULL, " +
                                "background_color INTEGER DEFAULT 0 NOT NULL, " +
                                "background_alpha INTEGER DEFAULT 10 NOT NULL, " +
                                "dark_mode INTEGER DEFAULT 0 NOT NULL, " +
                                "album_count INTEGER DEFAULT 0 NOT NULL)"
                )
                // Whatever cmd leaves in widget_temp becomes the entire widgets table, because the
                // old table is dropped next; if cmd throws, the drop and rename are skipped and
                // widget_temp stays beside widgets.
                database.execSQL(cmd)
                database.execSQL("DROP TABLE IF EXISTS widgets")
                database.execSQL("ALTER TABLE widget_temp RENAME TO widgets")
            } catch (e: Exception) {
                Log.e(TAG, "migrateWidgetTable 12: error" + e.message)
            } finally {
                Log.i(TAG, "migrateWidgetTable 12: done")
            }
        }

        /**
         * Adds type, converts the raw background_alpha into buckets 0 to 4, folds dark_mode into
         * background_color and then drops dark_mode.
         */
        fun migrateFrom16to17(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")
                // Each row takes the first WHEN that matches: a stored 4 fails <= 3 and matches <=
                // 5, giving 2, while 10 falls through to 4.
                database.execSQL(
                        "UPDATE widgets" +
                                " SET background_alpha = CASE" +
                                " WHEN background_alpha <= 2 THEN 0" +
                                " WHEN background_alpha <= 3 THEN 1" +
                                " WHEN background_alpha <= 5 THEN 2" +
                                " WHEN background_alpha <= 8 THEN 3" +
                                " ELSE 4 END")
                // This must run before the DROP below because it is the last statement that reads
                // dark_mode; rows with dark_mode 0 keep their color.
                database.execSQL(
                        "UPDATE widgets" +
                                " SET background_color = CASE" +
                                " WHEN dark_mode = 1 THEN 2" +
                                " ELSE background_color END")
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " DROP COLUMN dark_mode")

                // type depends only on widget_type: 7 gives 2, and every other value gives 0.
                database.execSQL(
                        "UPDATE widgets" +
                                " SET type = CASE" +
                                " WHEN widget_type = 7 THEN 2" +
                                " ELSE 0 END")
            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 16: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 16: done")
            }
        }

        /**
         * Adds background_alpha_old and dark_mode back and fills them from the bucketed alpha and
         * the color, leaving those two columns unchanged.
         */
        fun migrateFrom17to18(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " ADD COLUMN background_alpha_old INTEGER DEFAULT 10 NOT NULL")
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " ADD COLUMN dark_mode INTEGER DEFAULT 0 NOT NULL")
                // Maps each bucket back to a single raw value, so raw 7 goes 7 → 3 → 7 across both
                // steps, but raw 4 goes 4 → 2 → 5.
                database.execSQL(
                        "UPDATE widgets" +
                                " SET background_alpha_old = CASE" +
                                " WHEN background_alpha = 0 THEN 2" +
                                " WHEN background_alpha = 1 THEN 3" +
                                " WHEN background_alpha = 2 THEN 5" +
                                " WHEN background_alpha = 3 THEN 7" +
                                " ELSE 10 END")
                // Only background_color 2 sets dark_mode to 1, and the color itself stays 2.
                database.execSQL(
                        "UPDATE widgets" +
                                " SET dark_mode = CASE" +
                                " WHEN background_color = 2 THEN 1" +
                                " ELSE 0 END")

            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 17: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 17: done")
            }
        }

        /**
         * Sets up the same type column as migrateFrom16to17 but leaves background_alpha and
         * dark_mode unchanged.
         */
        fun migrateForFlipableFrom16to17(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "ALTER TABLE widgets" +
                            " ADD COLUMN type INTEGER DEFAULT 0 NOT NULL")

                database.execSQL(
                        "UPDATE widgets" +
                            " SET type = CASE" +
                            " WHEN widget_type = 7 THEN 2" +
                            " ELSE 0 END")
            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 16: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 16: done")
            }
        }

        /**
         * Reads dark_mode without adding it, so that column must already exist.
         */
        fun migrateForFlipableFrom17to18(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "ALTER TABLE widgets" +
                            " ADD COLUMN background_alpha_old INTEGER DEFAULT 10 NOT NULL")
                // The copy must come before the next UPDATE, which overwrites background_alpha and
                // reads the raw value back from background_alpha_old.
                database.execSQL(
                        "UPDATE widgets" +
                            " SET background_alpha_old = background_alpha")
                database.execSQL(
                        "UPDATE widgets" +
                            " SET background_alpha = CASE" +
                            " WHEN background_alpha_old <= 2 THEN 0" +
                            " WHEN background_alpha_old <= 3 THEN 1" +
                            " WHEN background_alpha_old <= 5 THEN 2" +
                            " WHEN background_alpha_old <= 8 THEN 3" +
                            " ELSE 4 END")
                // dark_mode is kept here and is removed by migrateFrom19to20.
                database.execSQL(
                        "UPDATE widgets" +
                            " SET background_color = CASE" +
                            " WHEN dark_mode = 1 THEN 2" +
                            " ELSE background_color END")

            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 17: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 17: done")
            }
        }

        fun migrateFrom19to20(database: SupportSQLiteDatabase) {
            try {
                // If the engine rejects DROP COLUMN, the catch logs the error and the rebucketing
                // and the second drop are skipped.
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " DROP COLUMN dark_mode")
                // Buckets from the saved raw value, not the current bucket: raw 5 gives 0, 7 gives
                // 1 and 10 gives 2; the column is dropped only after this read.
                database.execSQL(
                        "UPDATE widgets" +
                                " SET background_alpha = CASE" +
                                " WHEN background_alpha_old <= 5 THEN 0" +
                                " WHEN background_alpha_old <= 9 THEN 1" +
                                " ELSE 2 END")
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " DROP COLUMN background_alpha_old")
            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 19: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 19: done")
            }
        }

        /**
         * Existing rows get background_shape 0 from the SQL default, while a Widget built in code
         * defaults to 1.
         */
        fun migrateFrom20to21(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                        "ALTER TABLE widgets" +
                                " ADD COLUMN background_shape INTEGER DEFAULT 0 NOT NULL")
            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 20: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 20: done")
            }
        }

        /**
         * Existing rows get background_enable 1, which matches the Kotlin default.
         */
        fun migrateFrom22to23(database: SupportSQLiteDatabase) {
            try {
                database.execSQL(
                    "ALTER TABLE widgets" +
                            " ADD COLUMN background_enable INTEGER DEFAULT 1 NOT NULL")
            } catch (e: Exception) {
                Log.e(TAG, "migratorWidgetTable 22: error" + e.message)
            } finally {
                Log.i(TAG, "migratorWidgetTable 22: done")
            }
        }
    }

}
