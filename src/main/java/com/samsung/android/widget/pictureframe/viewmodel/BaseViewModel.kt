/*
 * Keeps one widget's settings in a WidgetInfo and turns them into a saved, redrawn widget.
 * initialize must run first: it loads the stored widget for an id, sets its type and resets the
 * shape when that type lacks playful shape support. saveAndUpdateWidget then copies the WidgetInfo
 * fields into a Widget entity and drops the widget's current bitmap from BitmapMgr. It writes the
 * widget through LocalDbUtils, creates media data for eligible widgets, and finally hands the
 * widget to the subclass's buildAndUpdateWidget.
 */
package com.samsung.android.widget.pictureframe.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.WidgetInfo
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.graphics.bitmap.BitmapMgr
import com.samsung.android.widget.pictureframe.helper.ConfigureHelper
import com.samsung.android.widget.pictureframe.utils.WidgetUtils

/** Base class for ViewModel. 
 * This is common ViewModel class for all type of widget.
 * Widget specific class should be derived from this class. */
abstract class BaseViewModel : ViewModel() {
    /**
     * Only initialize sets this field. Reading it, or appWidgetId, before then throws, so callers
     * can check widgetInfoInitialized first.
     */
    lateinit var mWidgetInfo: WidgetInfo
    val TAG = this.javaClass.simpleName

    /**
     * Stores the widget's prefs first, then registers it through LocalDbUtils.addNewWidget.
     */
    private suspend fun addWidgetToDB(context: Context, widget: Widget) {
        LocalDbUtils.insertWidgetPrefs(context, widget)
        LocalDbUtils.addNewWidget(widget)
    }

    abstract suspend fun buildAndUpdateWidget(applicationContext: Context, widget: Widget)

    private fun createNewData(widget: Widget) {
        MediaDataRepository.createMediaData(widget.widgetId, widget.widgetType)
    }

    private val widgetInfo: WidgetInfo
        get() = mWidgetInfo

    val appWidgetId: Int
        get() = mWidgetInfo.widgetId

    fun getRequestPermissionList(applicationContext: Context): ArrayList<String> {
        return ConfigureHelper.getDisabledPermissionList(applicationContext)
    }

    fun initialize(appWidgetId: Int, type: Int) {
        val widget = LocalDbUtils.getWidgetAsync(appWidgetId)
        mWidgetInfo = WidgetInfo(widget)
        mWidgetInfo.type = type
        if (!WidgetUtils.typeSupportPlayfulShape(type)) {
            // Types without playful shape support fall back to the default shape.
            mWidgetInfo.bgShape = 0
        }
    }


    suspend fun saveAndUpdateWidget(applicationContext: Context) {
        // Put all the data into an Widget entity.
        val widget = Widget(
            widgetInfo.widgetId, // widgetId
            widgetInfo.type, // type
            widgetInfo.widgetType, // widgetType

            widgetInfo.bgShape, // bgShape
            widgetInfo.bgEnable, // bgEnable
            widgetInfo.scaleType, // scaleType
            widgetInfo.bgColor, // bgColor
            widgetInfo.bgAlpha, // bgAlpha
            widgetInfo.itemCount, // itemCount
        )

        BitmapMgr.removeCurBitmap(widget.widgetId)

        addWidgetToDB(applicationContext, widget)

        // Media data is skipped whenever widgetType is -3; otherwise a nonzero type or a story
        // widgetType is needed. For example, type 0 with a non-story widgetType creates none.
        if (widget.widgetType != -3
            && (widget.type != 0
            || WidgetUtils.isStoryWidget(widget.widgetType))) {
            createNewData(widget)
        }
        // Update current widget.
        buildAndUpdateWidget(applicationContext, widget)
    }

    fun widgetInfoInitialized(): Boolean {
        return ::mWidgetInfo.isInitialized
    }
}
