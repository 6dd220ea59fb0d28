/*
 * Holds the interactive widget screen's state in a ViewModel: the widget id, the starting
 * position, the widget's media data and the most recent decoded bitmap map. initialize must run
 * before mediaData or showDummyView is read, because mMediaData is lateinit and would throw
 * otherwise. bitmapList stays null until saveBitmap is called.
 */
package com.samsung.android.widget.pictureframe.interactive

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.samsung.android.widget.pictureframe.data.dataset.MediaData
import com.samsung.android.widget.pictureframe.data.repos.MediaDataRepository
import com.samsung.android.widget.pictureframe.database.LocalDbUtils
import com.samsung.android.widget.pictureframe.database.entity.Widget

class InteractiveWidgetViewModel: ViewModel() {
    val NUMBER_OF_STACKS = 5
    private lateinit var mMediaData: MediaData
    private var mBitmapList: java.util.HashMap<Int, Bitmap>? = null
    private var mWidgetId = 0
    private var mPosition = 0

    fun initialize(widgetId: Int, position: Int) {
        mWidgetId = widgetId
        mPosition = position
        // The widget row is read and used immediately on the calling thread. Its type decides
        // which media data the repository returns.
        val wData: Widget = LocalDbUtils.getWidgetAsync(mWidgetId)
        mMediaData = MediaDataRepository.getMediaData(mWidgetId, wData.widgetType, false)
    }

    fun saveBitmap(result: HashMap<Int, Bitmap>) {
        mBitmapList?.clear()
        mBitmapList = result
    }


    val mediaData get() = mMediaData

    val bitmapList get() = mBitmapList

    val widgetId get() = mWidgetId

    val position get() = mPosition

    /**
     * True only when there are more items than stacks. For example, six items give true and five
     * give false.
     */
    fun showDummyView() = mMediaData.size() > NUMBER_OF_STACKS
}
