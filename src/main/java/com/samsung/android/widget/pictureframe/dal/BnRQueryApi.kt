/*
 * Converts between local story ids and cloud sync ids by querying the story table. Each public
 * method picks its source by the ONE_UI_8_5 feature flag. When the flag is on, it runs an
 * MpStoryTable query through SecMpQueryExecutor; otherwise it runs raw SQL through
 * CmhQueryExecutor. Ids arrive as one preformatted String. Results are read row by row into a
 * list: a null cursor yields null, and a cursor with no rows yields an empty list.
 */
package com.samsung.android.widget.pictureframe.dal

import android.database.Cursor
import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams
import com.samsung.android.widget.pictureframe.dal.cmh.CmhQueryExecutor
import com.samsung.android.widget.pictureframe.dal.mp.MpStoryTable
import com.samsung.android.widget.pictureframe.dal.mp.SecMpQueryExecutor
import com.samsung.android.widget.pictureframe.util.Features

object BnRQueryApi {

    private fun getCloudSyncIdsCursor(storyIds: String) : Cursor? {
        val queryParams = QueryParams()
        val table = MpStoryTable(queryParams)
        table.setCloudSyncProjection()
        table.setSelectionForCloudStoryIds(storyIds)
        val queryExecutor = SecMpQueryExecutor()
        return queryExecutor.getCursor(table, "BnRQueryApi# Get_cloud_sync_ids")
    }

    private fun getCloudSyncIdsLegacyCursor(storyIds: String): Cursor? {
        // storyIds is placed inside the parentheses, so it must be a comma-separated list such as
        // 3,7,12.
        val queryForCloudSyncIds =
            "SELECT cloud_sync_ugci from story where story_id in ($storyIds)"
        val queryExecutor = CmhQueryExecutor()
        return queryExecutor.getCursor(queryForCloudSyncIds, "BnRQueryApi# Get_cloud_sync_ids")
    }

    fun getCloudSyncIds(storyIds: String): List<String>? {
        val cloudSyncIdsCursor = if (Features.isEnabled(Features.ONE_UI_8_5)) {
            getCloudSyncIdsCursor(storyIds)
        } else {
            getCloudSyncIdsLegacyCursor(storyIds)
        }

        cloudSyncIdsCursor?.use { cursor ->
            val cloudSyncIds = mutableListOf<String>()
            if (cursor.moveToFirst()) {
                do {
                    // The column name has to match the path chosen above: cloud_sync_unique_id for
                    // the MpStoryTable query, cloud_sync_ugci for the legacy SQL.
                    val cloudSyncUniqueIdColumnIndex = if (Features.isEnabled(Features.ONE_UI_8_5)) {
                        cursor.getColumnIndex("cloud_sync_unique_id")
                    } else {
                        cursor.getColumnIndex("cloud_sync_ugci")
                    }
                    val cloudSyncId = cursor.getString(cloudSyncUniqueIdColumnIndex)
                    // Rows with a null id are skipped, so the list can be shorter than the row
                    // count.
                    if (cloudSyncId != null) {
                        cloudSyncIds.add(cloudSyncId)
                    }
                } while (cursor.moveToNext())
            }

            // Returning from inside use still closes the cursor before the list leaves the method.
            return cloudSyncIds
        }
        return null
    }

    private fun getStoryIdsCursor(cloudSyncIds: String): Cursor? {
        val queryParams = QueryParams()
        val table = MpStoryTable(queryParams)
        table.setSelectionForStoryIds(cloudSyncIds)
        val queryExecutor = SecMpQueryExecutor()
        return queryExecutor.getCursor(table, "BnRQueryApi# Get_story_ids")
    }

    private fun getStoryIdsLegacyCursor(cloudSyncIds: String): Cursor? {
        // No parentheses are added here, so cloudSyncIds must already be a bracketed list such as
        // ('a','b'), unlike getCloudSyncIds, which wraps its argument itself.
        val queryForLocalIds =
            "SELECT story_id as __albumID from story where cloud_sync_ugci in $cloudSyncIds"
        val queryExecutor = CmhQueryExecutor()
        return queryExecutor.getCursor(queryForLocalIds, "BnRQueryApi# Get_story_ids")
    }

    fun getStoryIds(cloudSyncIds: String): List<Int>? {
        val storyIdsCursor = if (Features.isEnabled(Features.ONE_UI_8_5)) {
            getStoryIdsCursor(cloudSyncIds)
        } else {
            getStoryIdsLegacyCursor(cloudSyncIds)
        }

        storyIdsCursor?.use { cursor ->
            val storyIds = mutableListOf<Int>()
            if (cursor.moveToFirst()) {
                do {
                    val storyIdColumnIndex = cursor.getColumnIndex("__albumID")
                    // Every row is added, including repeats, in cursor order.
                    val storyId = cursor.getInt(storyIdColumnIndex)
                    storyIds.add(storyId)
                } while (cursor.moveToNext())
            }

            return storyIds
        }
        return null

    }

}
