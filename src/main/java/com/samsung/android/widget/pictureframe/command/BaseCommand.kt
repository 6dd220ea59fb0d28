/*
 * Base for commands that open the gallery from a widget. execute stores the event context, widget
 * id and input intent, runs the subclass's onExecute, then onPostExecute. On true, onPostExecute
 * starts the prepared view intent; on false, it shows a toast and asks the widget to refresh its
 * flipper. The view intent is built lazily on first use, and its target activity depends on
 * mWidgetType at that moment, so setWidgetType must be called before execute.
 */
package com.samsung.android.widget.pictureframe.command

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.logger.AnalyticsId
import com.samsung.android.widget.pictureframe.logger.AnalyticsLogger
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Features
import com.samsung.android.widget.pictureframe.util.Log

abstract class BaseCommand {
    val mTAG: String = this.javaClass.getSimpleName()
    private var mEventContext: EventContext? = null
    /**
     * Built once, on first access, with ACTION_VIEW aimed at the gallery app; later changes to
     * mWidgetType do not affect it.
     */
    val mViewIntent: Intent by lazy { createViewIntent() }
    lateinit var mInputIntent: Intent
    private var mWidgetId = -1
    private var mWidgetType: Int = 0

    private fun createViewIntent(): Intent {
        return Intent().apply {
            setClassName(
                "com.sec.android.gallery3d",
                if (mWidgetType == 4 && Features.isEnabled(Features.SUPPORT_GALLERY_SECURE_ACTIVITY)) "com.sec.android.gallery3d.app.GallerySecureActivity"
                else "com.sec.android.gallery3d.app.GalleryActivity"
            )
            action = Intent.ACTION_VIEW
        }
    }

    abstract fun onExecute(): Boolean

    val context: Context?
        get() = mEventContext?.context

    private val activity: Activity?
        get() = mEventContext?.activity

    private fun getString(resid: Int): String {
        return context?.resources?.getString(resid) ?: ""
    }

    private val stringResId: Int
        get() = R.string.image_not_found

    private fun handleDataNotExists() {
        showImageDeletedToast()
        updateWidget()
    }

    /**
     * Analytics is posted only after the activity starts; a null activity logs and skips both.
     */
    private fun onPostExecute(result: Boolean) {
        if (!result) {
            Log.e(mTAG, "Image not present in Device")
            handleDataNotExists()
            return
        }

        // Plain assignment, so these two flags are the full flag set the gallery is started with.
        mViewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val activity = activity
        if (activity == null) {
            Log.e(mTAG, "Unable to start Gallery. null activity")
            return
        }

        activity.startActivity(mViewIntent)
        AnalyticsLogger.getInstance().postLog(AnalyticsId.Screen.PICTURE_FRAME_SINGLE.toString(), AnalyticsId.Event.VIEW_IMAGE.toString())
    }

    private fun showImageDeletedToast() {
        val appContext = context
        val msg = getString(stringResId)
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun updateWidget() {
        val appWidgetManager =
            AppWidgetManager.getInstance(AppResources.appContext)
        appWidgetManager.notifyAppWidgetViewDataChanged(mWidgetId, R.id.photo_frame_flipper)
    }

    /**
     * obj must hold at least two entries, an Int widget id first and an Intent second. Otherwise
     * the casts throw before onExecute runs.
     */
    fun execute(eventContext: EventContext, vararg obj: Any?) {
        Log.i(mTAG, "execute ")
        this.mEventContext = eventContext
        this.mWidgetId = obj[0] as Int
        this.mInputIntent = obj[1] as Intent
        val result = onExecute()
        onPostExecute(result)
    }

    fun setWidgetType(widgetType: Int): BaseCommand {
        this.mWidgetType = widgetType
        return this
    }
}
