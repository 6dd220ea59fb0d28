/*
 * Listens for the story service's related-story broadcast and ignores other actions. When smart
 * suggestion is enabled, the story id is non-zero, media location permission is not missing and
 * storage permission is granted, it saves the id to preferences. It then pushes a smart widget
 * built from the story's title and creation time.
 */
package com.samsung.android.widget.pictureframe.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.samsung.android.widget.pictureframe.donation.WidgetContributionHelper
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.PermissionUtils
import com.samsung.android.widget.pictureframe.util.Pref

class StoryServiceReceiver : BroadcastReceiver() {

    private val TAG = "StoryServiceReceiver"

    // Story Intents
    private val INTENT_ACTION_RELATED_STORY_CHANGED = "com.samsung.storyservice.action.relatedstory"

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == null) {
            Log.i(TAG, "onReceive# action = null")
            return
        }
        Log.i(TAG, "onReceive# action = $action")

        when (action) {
            INTENT_ACTION_RELATED_STORY_CHANGED -> {
                if (Features.isEnabled(Features.SUPPORT_SMART_SUGGESTION)) {
                    // A missing story_id reads as 0 and skips all work; a missing title becomes
                    // empty and a missing creation_time becomes 0.
                    val storyId = intent.getIntExtra("story_id", 0)
                    val title = intent.getStringExtra("title") ?: ""
                    val createdTime = intent.getLongExtra("creation_time", 0)
                    if (storyId != 0) {
                        val canPermission = !PermissionUtils.isMediaLocationPermissionMissing(context) &&
                                PermissionUtils.isStoragePermissionGranted(context)
                        if (canPermission) {
                            Log.i(
                                TAG, "onReceive# pushSmartWidget - storyId = $storyId" +
                                        ", title = $title, createdTime = $createdTime"
                            )
                            // The id is stored before the push, so it is already saved when
                            // pushSmartWidget runs.
                            Pref.saveState("relatedStoryId", storyId)
                            WidgetContributionHelper.pushSmartWidget(context, title, createdTime)
                        } else {
                            Log.e(TAG, "onReceive# No permission")
                        }
                    }
                }
            }

            else -> {
            }
        }
    }
}
