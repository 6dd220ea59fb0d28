/*
 * Keeps story widgets on the home screen tied to a pending story id stored in preferences under
 * RELATED_STORY_ID. onUpdate reads that id for each widget. When the id is nonzero and the story
 * exists, it records the widget as type 6 and links the story; otherwise it asks
 * WidgetContributionHelper to remove the smart widget. The id stays in preferences until
 * onAppWidgetOptionsChanged consumes it, saves it for that widget and rebuilds the RemoteViews,
 * whose collection view takes its items from SmartWidgetService and sends clicks to
 * ClickHandlerActivity. onDeleted drops each widget's database row in the background and its
 * cached bitmap at once.
 */
package com.samsung.android.widget.pictureframe

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RemoteViews
import com.samsung.android.widget.pictureframe.activity.ClickHandlerActivity
import com.samsung.android.widget.pictureframe.data.DbUtils
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.donation.WidgetContributionHelper
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.service.SmartWidgetService
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class StoryWidgetProvider : AppWidgetProvider() {

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.i(TAG, "onEnabled")
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.i(TAG, "onUpdate ${appWidgetIds.size} widgets = ${appWidgetIds.contentToString()}")
        for (id in appWidgetIds) {
            // The preference is read again for every id and is not cleared here, so all widgets in
            // one call get the same story id. A stored 0 means no pending story and sends every
            // widget to the removal branch.
            val relatedStoryId = Pref.loadInt(RELATED_STORY_ID, 0)
            Log.i(TAG, "onUpdate# relatedStoryId = $relatedStoryId")
            if (relatedStoryId != 0 && DbUtils.recommendedStoryExists(relatedStoryId)){
                Log.i(TAG, "onUpdate# update story widget to db")
                addNewWidget(id, relatedStoryId)
            } else {
                Log.i(TAG, "Story does not exist or relatedStoryId = $relatedStoryId")
                // Removal runs once per widget id, so an update batch of three ids with no story
                // makes three removal calls.
                WidgetContributionHelper.removeSmartWidget(context)
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            Log.i(TAG, "delete widget : $id")
            try {
                // launch returns at once, so the database removal may still be running when
                // BitmapMgr.removeBitmap and super.onDeleted execute. An exception thrown inside
                // the launched block is not caught by this try.
                CoroutineScope(Dispatchers.IO).launch {
                    LocalDbUtils.removeWidget(id)
                }
                BitmapMgr.removeBitmap(id)
            } catch (e: Exception) {
                Log.e(TAG, "onDeleted - deleteEntry fail : ${e.message}")
            }
        }
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG, "onDeleted")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.i(TAG, "onDisabled")
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        Log.i(TAG, "onAppWidgetOptionsChanged: widgetID: $appWidgetId")
        val relatedStoryId = Pref.loadInt(RELATED_STORY_ID, 0)
        if (relatedStoryId != 0){
            // Consume the pending story id, store it for this widget and refresh the widget
            Pref.saveState(RELATED_STORY_ID, 0)
            // saveStoryId blocks until the id is written, so the widget rebuilt below is built
            // after its story id is stored.
            saveStoryId(appWidgetId, relatedStoryId)
            buildAndUpdateWidget(context, appWidgetId)
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    private fun addNewWidget(wId: Int, storyId: Int) {
        // copy keeps the other fields of the stored Widget and only sets widgetType to 6, the same
        // type that saveStoryId passes to saveStoryIds.
        val widget = LocalDbUtils.getWidgetAsync(wId).copy(widgetType = 6)
        LocalDbUtils.addNewWidgetOnBg(widget)
        saveStoryId(wId, storyId)
    }

    private fun saveStoryId(appWidgetId: Int, relatedStoryId: Int) {
        // runBlocking holds the calling thread, which for provider callbacks is the main thread,
        // until the IO write finishes; async followed straight by await waits just as a direct
        // switch to IO would.
        runBlocking {
            async(Dispatchers.IO) {
                LocalDbUtils.saveStoryIds(appWidgetId, listOf(relatedStoryId), 6)
            }.await()
        }
    }

    companion object {
        private const val TAG = "StoryWidgetProvider"
        private const val RELATED_STORY_ID = "relatedStoryId"

        private fun buildAndUpdateWidget(context: Context, appWidgetId: Int) {
            Log.i(TAG, "buildAndUpdateWidget#")
            val views = buildRemoteView(context, appWidgetId)
            val man: AppWidgetManager = AppWidgetManager.getInstance(context)
            try {
                man.updateAppWidget(appWidgetId, views)
                // updateAppWidget pushes the new layout first, then notifyAppWidgetViewDataChanged
                // makes the flipper's adapter reload its items so the newly saved story shows; a
                // failure in either call is only logged.
                man.notifyAppWidgetViewDataChanged(appWidgetId, R.id.photo_frame_flipper)
            } catch (e: Exception) {
                Log.e(TAG, "buildAndUpdateWidget fail : ${e.message}")
            }
        }

        private fun buildRemoteView(context: Context, widgetId: Int): RemoteViews {
            var views: RemoteViews?
            Log.i(TAG, "build Multi frame for widget : $widgetId")
            val intent = Intent(context, SmartWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                data = Uri.parse("widget://picture/$widgetId")
            }
            views = RemoteViews(context.packageName, R.layout.suggested_story_frame)
            views.setRemoteAdapter(R.id.photo_frame_flipper, intent)
            // Request code 0 and an identical intent give every widget the same PendingIntent.
            // FLAG_MUTABLE lets the fill-in intent from each clicked item be merged in, and
            // FLAG_UPDATE_CURRENT refreshes the existing PendingIntent.
            views.setPendingIntentTemplate(
                R.id.photo_frame_flipper, PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, ClickHandlerActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            )
            return views
        }
    }
}
