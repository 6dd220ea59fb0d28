/*
 * Builds a single cursor record of story files and picks one of three modes from the args bundle:
 * recommended stories for the given ids, all stories, or only the given story ids. Each query has
 * two implementations, chosen by one feature flag checked through Features. With the flag on, the
 * raw story cursor is reshaped by CursorMaker.makeStoryFilesCursor; with it off, a legacy QueryApi
 * method is used. getAllStoriesCursor first collects every story id and then reuses the same files
 * query.
 */
package com.samsung.android.widget.pictureframe.data.loader

import android.database.Cursor
import android.os.Bundle
import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.data.CursorMaker
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log

class StoryLoader : Loader {

    private val TAG = "StoryLoader"

    override fun getCursor(
        args: Bundle?,
        data: Any?,
        limit: Int
    ): List<CursorData> {
        // Data that is not an IntArray becomes null ids rather than an error, and the recommended
        // mode wins over all_story when both flags are set.
        val qualifiedIds = if (data is IntArray) data else null
        val allStory = args?.getBoolean("all_story") ?: false
        val recommend = args?.getBoolean("is_recommended") ?: false
        if (recommend) {
            val cursor = getRecommendedStoryFilesCursor(qualifiedIds)
            return listOf(CursorData.DefaultCursorData(-1, cursor))
        }
        if (allStory) {
            val cursor = getAllStoriesCursor(limit)
            return listOf(CursorData.DefaultCursorData(-1, cursor))
        }
        // Only this path sets list-ids, e.g. ids [3, 8] give "3,8"; null ids leave it null.
        val listIds = qualifiedIds?.joinToString(",")
        val cursor = getStoriesFilesCursor(qualifiedIds, limit)
        return listOf(CursorData.DefaultCursorData(-1, cursor, listIds))
    }

    fun getAllStoriesCursor(limit: Int): Cursor? {
        val startTime = System.currentTimeMillis()
        val storyIds = mutableSetOf<Int>()
        getAllStoryIdsCursor()
            ?.use {
                if (it.moveToFirst()) {
                    // With limit 1 only the first story id is read; any other limit, including the
                    // default -1, collects every row into a set, so duplicate ids collapse.
                    do {
                        storyIds.add(it.getInt(it.getColumnIndex("__albumID")))
                    } while (limit != 1 && it.moveToNext())
                }
            }
        val cursor = getStoriesFilesCursor(storyIds.toIntArray(), limit)
        Log.i(TAG, "getAllStoriesCursor# time query = ${(System.currentTimeMillis() - startTime)}ms")
        return cursor
    }

    private fun getAllStoryIdsCursor(): Cursor? {
        return if (Features.isEnabled(Features.ONE_UI_8_5)) {
            QueryApi().allStoryIdsCursor()
        } else {
            QueryApi().allStoryIdsLegacyCursor()
        }
    }

    private fun getStoriesFilesCursor(storyIds: IntArray?, limit: Int): Cursor? {
        return if (Features.isEnabled(Features.ONE_UI_8_5)) {
            makeStoryFilesCursor(storyIds, limit)
        } else {
            QueryApi().storiesFilesLegacyCursor(storyIds, limit)
        }
    }

    private fun getRecommendedStoryFilesCursor(storyIds: IntArray?): Cursor? {
        return if (Features.isEnabled(Features.ONE_UI_8_5)) {
            recommendedStoryFilesCursor(storyIds)
        } else {
            QueryApi().recommendedStoryFilesLegacyCursor(storyIds)
        }
    }

    private fun makeStoryFilesCursor(storyIds: IntArray?, limit: Int): Cursor {
        val cursor = QueryApi().getStoryCursor(storyIds, limit)
        return CursorMaker(cursor).makeStoryFilesCursor()
    }

    private fun recommendedStoryFilesCursor(storyIds: IntArray?): Cursor {
        val cursor = QueryApi().getRecommendedStoryCursor(storyIds)
        return CursorMaker(cursor).makeStoryFilesCursor()
    }
}
