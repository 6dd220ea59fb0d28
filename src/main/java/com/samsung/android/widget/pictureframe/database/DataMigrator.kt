/*
 * Moves the app's SQLite data forward from older schema versions through one public migrateFrom
 * method per step, each taking the migration's SupportSQLiteDatabase handle. Each step logs
 * itself, then runs entity-specific schema changes inside runBlocking so they finish before the
 * step returns. Steps starting at 13 and later then record their starting version through
 * insertLogDump. Some steps also repair row data: the private helpers turn stored ids or paths
 * into ImageInfo, LocalImageInfo or CloudImageInfo lists from QueryApi cursors, and LocalDbUtils
 * writes those lists back. The 18-to-19 image rewrite and the 9-to-12 file removal are handed to
 * ThreadUtils.submitIO and can still be running after their step has returned.
 */
package com.samsung.android.widget.pictureframe.database

import android.database.Cursor
import android.util.Log

import androidx.sqlite.db.SupportSQLiteDatabase

import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.database.data.ImageData.CloudImageInfo
import com.samsung.android.widget.pictureframe.database.data.ImageData.ImageInfo
import com.samsung.android.widget.pictureframe.database.data.ImageData.LocalImageInfo
import com.samsung.android.widget.pictureframe.database.entity.Album
import com.samsung.android.widget.pictureframe.database.entity.Image
import com.samsung.android.widget.pictureframe.database.entity.ImageTuple
import com.samsung.android.widget.pictureframe.database.entity.LogDump
import com.samsung.android.widget.pictureframe.database.entity.Story
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.database.entity.WidgetSize
import com.samsung.android.widget.pictureframe.thread.ThreadUtils
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.FileUtils
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Logger
import com.samsung.android.widget.pictureframe.util.getInt

import kotlinx.coroutines.runBlocking

/**
 * All behaviour sits in the companion object, so callers reach every member through the class name
 * without creating an instance.
 */
internal abstract class DataMigrator {
    companion object {
        /**
         * Called only from migrateFrom9to12, and only on an IO thread submitted after that step's
         * schema work.
         */
        private fun deleteAllFiles() {
            FileUtils.removeAllFiles(AppResources.getAppContext())
        }

        /**
         * For each (id, cloud id) pair, queries one cursor and adds one CloudImageInfo per
         * returned row, pairing the input values with that row's __burstGroupId. A pair with no
         * rows adds nothing, a pair with several rows adds several entries, and an empty input
         * list returns an empty list.
         */
        private fun getCloudImageInfoList(cloudIdList: List<Pair<Int, String>>):
                MutableList<CloudImageInfo> {
            val cloudImageInfoList: MutableList<CloudImageInfo> = ArrayList()
            for (tuple in cloudIdList) {
                // The cloud id is placed verbatim inside parentheses, so a cloud id of "42" gives
                // the selection "(42)".
                val cloudIdSelection = "(${tuple.second})"
                // Differs from the local lookup in getLocalImageInfoList only in the second flag,
                // which is true here and false there.
                val cursor =
                    QueryApi().getGroupIdCursor(cloudIdSelection, true, true)

                // A null cursor skips that pair silently, and use closes the cursor even if
                // reading a row throws.
                cursor?.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            val burstGroupId: Int = c.getInt(
                                c.getColumnIndex("__burstGroupId")
                            )
                            cloudImageInfoList.add(
                                CloudImageInfo(
                                    tuple.first, tuple.second, burstGroupId
                                )
                            )
                        } while (c.moveToNext())
                    }
                }
            }

            return cloudImageInfoList
        }

        /**
         * Only tuples with a non-null filePathList are queried, and each returned row becomes
         * ImageInfo(widgetId, absPath, mediaId). Tuples whose list is null contribute nothing.
         */
        private fun getImageInfoList(imageTupleList: List<ImageTuple>):
                MutableList<ImageInfo> {
            val imageInfoList: MutableList<ImageInfo> = ArrayList()
            for (tuple in imageTupleList) {
                if (tuple.filePathList != null) {
                    // filePathList is concatenated as-is between parentheses, so it must already
                    // be in the form the selection expects.
                    val pathSelection: String = "(" + tuple.filePathList + ")"
                    val cursor =
                        QueryApi().getGroupIdCursor(pathSelection, false)

                    cursor?.use { c ->
                        if (c.moveToFirst()) {
                            do {
                                // Column indexes are looked up again on every row, which gives the
                                // same result each time for a single cursor.
                                val mediaIDColumn = c.getColumnIndex(
                                    "__mediaId"
                                )
                                val absPathColumn =
                                    c.getColumnIndex("__absPath")
                                val mediaId: String = c.getString(mediaIDColumn)
                                val absPath: String = c.getString(absPathColumn)
                                imageInfoList.add(
                                    ImageInfo(
                                        tuple.widgetId, absPath, mediaId
                                    )
                                )
                            } while (c.moveToNext())
                        }
                    }
                }
            }

            return imageInfoList
        }

        /**
         * Same shape as getCloudImageInfoList but for integer media ids: one LocalImageInfo per
         * cursor row, and nothing for pairs whose query returns no rows or a null cursor.
         */
        private fun getLocalImageInfoList(mediaIdList: List<Pair<Int, Int>>):
                List<LocalImageInfo> {
            val localImageInfoList: MutableList<LocalImageInfo> = ArrayList()
            for (tuple in mediaIdList) {
                val mediaIdSelection = "(${tuple.second})"
                val cursor =
                    QueryApi().getGroupIdCursor(mediaIdSelection, false, true)

                cursor?.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            val burstGroupId: Int = c.getInt(
                                c.getColumnIndex("__burstGroupId")
                            )
                            localImageInfoList.add(
                                LocalImageInfo(
                                    tuple.first, tuple.second, burstGroupId
                                )
                            )
                        } while (c.moveToNext())
                    }
                }
            }

            return localImageInfoList
        }

        /**
         * Reads each widget's stored image paths from files and resolves them to media ids. A
         * repeated widget id overwrites its earlier entry, and a widget whose paths resolve to
         * nothing maps to an empty list.
         */
        private fun getMediaIdsMap(widgetIds: List<Int>):
                HashMap<Int, List<Int>> {
            val map: HashMap<Int, List<Int>> = HashMap()
            for (widgetId in widgetIds) {
                val imagePathListFromXml: ArrayList<String> =
                    FileUtils.readWidgetPaths(AppResources.getAppContext(), widgetId)
                val mediaIdListFromPath: List<Int> =
                    getMediaIdListFromPath(imagePathListFromXml)
                map[widgetId] = mediaIdListFromPath
            }

            return map
        }

        /**
         * Takes the same argument pattern that insertStoryDB9to12 uses, here pointed at the album
         * id column and the albums table.
         */
        private fun insertAlbumDB9to12(database: SupportSQLiteDatabase) {
            LocalDbUtils.insertDb(database, 2, "album_id", "albums")
        }

        /**
         * Widget ids come from the database being migrated. In migrateFrom8to12 this runs after
         * Image.migrateTo12 has returned.
         */
        private fun insertImageDbTo12(database: SupportSQLiteDatabase) {
            val widgetIds: List<Int> = LocalDbUtils.getWidgetIds(database)
            LocalDbUtils.insertImageDb(database, getMediaIdsMap(widgetIds))
        }

        private fun insertLogDump(fromVersion: Int) {
            val message: String =
                "update DB version from " + fromVersion +
                    ", Current Version : 8.1.00.22"
            LocalDbUtils.addLogDump(2, Logger.getEncodedString(message))
        }

        private fun insertStoryDB9to12(database: SupportSQLiteDatabase) {
            LocalDbUtils.insertDb(database, 4, "story_id", "stories")
        }

        /**
         * The burst group IDs are filled in on the calling thread, so migrateFrom15to16 writes its
         * log dump only after this work has finished. All reads and writes go through the
         * migration's database handle before the migration step returns.
         */
        private fun updateBurstGroupId15to16(database: SupportSQLiteDatabase) {
            Log.i("DataMigrator", "updateBurstGroupId15to16#")
            // Local media ids are resolved and written before the cloud ids are read, and both
            // halves update through the handle passed in.
            val mediaIdList: List<Pair<Int, Int>> =
                LocalDbUtils.getMediaIdList(database)
            val localImageInfoList: List<LocalImageInfo> =
                getLocalImageInfoList(mediaIdList)
            LocalDbUtils.updateLocalBurstGroupId(database, localImageInfoList)

            val cloudIdList: List<Pair<Int, String>> =
                LocalDbUtils.getCloudIdList(database)
            val cloudImageInfoList: List<CloudImageInfo> =
                getCloudImageInfoList(cloudIdList)
            LocalDbUtils.updateCloudBurstGroupId(database, cloudImageInfoList)
        }

        /**
         * Runs on an IO thread, so migrateFrom18to19 does not wait
         * for the image rows to be rewritten.
         */
        private fun updateImageDB18to19() {
            Log.i("DataMigrator", "updateImageDB18to19#")
            // The submitted work passes no database handle to LocalDbUtils, so it reads and writes
            // through whatever access LocalDbUtils has at the time it runs.
            ThreadUtils.submitIO {
                val tuples: List<ImageTuple> =
                    LocalDbUtils.getImageTupleList()
                LocalDbUtils.updateImageDB(getImageInfoList(tuples))
            }
        }

        /**
         * Any exception while opening the cursor, or a null cursor, returns an empty list. An
         * exception while reading rows keeps the ids already collected: with three paths, a
         * failure on the second row returns only the first id.
         */
        fun getMediaIdListFromPath(list: ArrayList<String>): List<Int> {
            val mediaIdList: MutableList<Int> = ArrayList()
            val mediaIdCursor: Cursor? = try {
                QueryApi().getMediaIdsCursor(list)
            } catch (e: Exception) {
                com.samsung.android.widget.pictureframe.util.Log.e(
                    "DataMigrator",
                    "getMediaId from path failed, " + e.message
                )
                return mediaIdList
            }

            if (mediaIdCursor == null) {
                return mediaIdList
            }

            try {
                mediaIdCursor.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            // Uses the project's getInt extension, which takes a column name
                            // rather than an index.
                            val mediaId: Int = c.getInt(
                                "__absID"
                            )
                            mediaIdList.add(mediaId)
                        } while (c.moveToNext())
                    }
                }
            } catch (e: Exception) {
                com.samsung.android.widget.pictureframe.util.Log.e(
                    "DataMigrator",
                    "getMediaId from path failed, " + e.message
                )
            }

            return mediaIdList
        }

        /**
         * Copies widget rows with the alpha inverted, so a stored background_alpha of 3 becomes 7
         * (10 - 3), then migrates the widget size table. Like the 8, 9 and 11 entry points, it
         * writes no log dump.
         */
        fun migrateFrom10to12(database: SupportSQLiteDatabase, toVersion: Int) {
            Log.i("DataMigrator", "migrate from 10 to $toVersion")
            runBlocking {
                Widget.migrateTo12(
                    database,
                    "INSERT INTO widget_temp (widget_id, widget_type, scale_type, background_color, background_alpha, dark_mode, album_count) SELECT widget_id, widget_type, scale_type, background_color, (10-background_alpha), dark_mode, album_count FROM widgets"
                )
                WidgetSize.migrateTo12(database)
            }
        }

        /**
         * Coming from 11, only the widget size table needs changing to reach 12.
         */
        fun migrateFrom11to12(database: SupportSQLiteDatabase, toVersion: Int) {
            Log.i("DataMigrator", "migrate from 11 to $toVersion")
            runBlocking {
                WidgetSize.migrateTo12(database)
            }
        }

        fun migrateFrom12to13(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 12 to $endVersion")
            runBlocking {
                Album.migrateFrom12to13(database)
            }
        }

        fun migrateFrom13to14(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 13 to $endVersion")
            runBlocking {
                // The LogDump table migration completes before insertLogDump(13) adds its entry.
                LogDump.migrateFrom13to14(database)
                insertLogDump(13)
            }
        }

        fun migrateFrom14to15(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 14 to $endVersion")
            runBlocking {
                Album.migrateFrom14to15(database)
                insertLogDump(14)
            }
        }

        /**
         * Image.migrateFrom15to16 returns before the burst group ids are filled, and the log dump
         * is written last.
         */
        fun migrateFrom15to16(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 15 to $endVersion")
            runBlocking {
                Image.migrateFrom15to16(database)
                updateBurstGroupId15to16(database)
                insertLogDump(15)
            }
        }

        fun migrateFrom16to17(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 16 to $endVersion")
            runBlocking {
                // On flipable devices this step skips createNewWidgetSizeTable, and
                // migrateFrom17to18 creates it on that branch instead. Running both steps
                // therefore creates the table once for either device type.
                if (Features.isEnabled(Features.IS_FLIPABLE_DEVICE)) {
                    Widget.migrateForFlipableFrom16to17(database)
                } else {
                    Widget.migrateFrom16to17(database)
                    WidgetSize.createNewWidgetSizeTable(database)
                }

                insertLogDump(16)
            }
        }

        fun migrateFrom17to18(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 17 to $endVersion")
            runBlocking {
                if (Features.isEnabled(Features.IS_FLIPABLE_DEVICE)) {
                    Widget.migrateForFlipableFrom17to18(database)
                    WidgetSize.createNewWidgetSizeTable(database)
                } else {
                    Widget.migrateFrom17to18(database)
                }
                // Runs for both device types, after whichever widget migration was chosen.
                Album.migrateFrom17to18(database)

                insertLogDump(17)
            }
        }

        fun migrateFrom18to19(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 18 to $endVersion")
            runBlocking {
                Image.migrateFrom18to19(database)
                // Submitted only after Image.migrateFrom18to19 has returned, so the background
                // rewrite starts after that schema step.
                updateImageDB18to19()
                insertLogDump(18)
            }
        }

        /**
         * Steps 19 to 22 each apply a single entity migration and then log their starting version.
         */
        fun migrateFrom19to20(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 19 to $endVersion")
            runBlocking {
                Widget.migrateFrom19to20(database)
                insertLogDump(19)
            }
        }

        fun migrateFrom20to21(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 20 to $endVersion")
            runBlocking {
                Widget.migrateFrom20to21(database)
                insertLogDump(20)
            }
        }

        fun migrateFrom21to22(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 21 to $endVersion")
            runBlocking {
                WidgetSize.migrateFrom21to22(database)
                insertLogDump(21)
            }
        }

        fun migrateFrom22to23(database: SupportSQLiteDatabase, endVersion: Int) {
            Log.i("DataMigrator", "migrate from 22 to $endVersion")
            runBlocking {
                Widget.migrateFrom22to23(database)
                insertLogDump(22)
            }
        }

        /**
         * Maps the version 8 column names onto widget_temp. The alpha is inverted (a bckAlpha of 4
         * becomes 6), and album_count is derived: widgetType 2 gives 1, any other type gives 0.
         * Images are then rebuilt from each widget's path file through insertImageDbTo12.
         */
        fun migrateFrom8to12(database: SupportSQLiteDatabase, toVersion: Int) {
            Log.i("DataMigrator", "migrate from 8 to $toVersion")
            runBlocking {
                Widget.migrateTo12(
                    database,
                    "INSERT INTO widget_temp (widget_id, widget_type, scale_type, background_color, background_alpha, dark_mode, album_count) SELECT appWidgetId, widgetType, scaleType, bckColor, (10 - bckAlpha), darkmode, CASE WHEN widgetType = 2 THEN 1 ELSE 0 END FROM widgets"
                )
                Image.migrateTo12(database)
                insertImageDbTo12(database)
                Album.migrateFrom8to12(database)
                Story.migrateFrom8to12(database)
                WidgetSize.migrateTo12(database)
            }
        }

        /**
         * Unlike the 8 path, album_count is copied directly. Album and story rows are inserted
         * only after their tables have been migrated.
         */
        fun migrateFrom9to12(database: SupportSQLiteDatabase, toVersion: Int) {
            Log.i("DataMigrator", "migrate from 9 to $toVersion")
            runBlocking {
                Widget.migrateTo12(
                    database,
                    "INSERT INTO widget_temp (widget_id, widget_type, scale_type, background_color, background_alpha, dark_mode, album_count) SELECT appWidgetId, widgetType, scaleType, bckColor, (10 - bckAlpha), darkmode, album_count FROM widgets"
                )
                Image.migrateTo12(database)
                Album.migrateFrom9to12(database)
                insertAlbumDB9to12(database)
                Story.migrateFrom9to12(database)
                insertStoryDB9to12(database)
                WidgetSize.migrateTo12(database)
            }
            // Submitted after runBlocking returns, so file removal starts only once all schema
            // work is done, but this step can return before the files are gone.
            ThreadUtils.submitIO {
                deleteAllFiles()
            }
        }

    }
}
