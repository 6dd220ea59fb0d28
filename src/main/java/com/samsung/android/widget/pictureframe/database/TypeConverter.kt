/*
 * Converts stored values into app types: a comma-separated string into integers, an album row into
 * AlbumInfo, and a WidgetInfo into a Widget entity.
 */
package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.entity.AlbumTuple
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.model.AlbumInfo

object TypeConverter {
    fun parseIntList(str: String?): List<Int> {
        val list: MutableList<Int> = ArrayList<Int>()
        // A null string yields an empty list, and "3,7,12" yields [3, 7, 12].
        if (str != null) {
            val iterator: Iterator<String> = str.split(",").iterator()
            while (iterator.hasNext()) {
                // Each piece must be a bare integer with no spaces, or Integer.parseInt throws
                // NumberFormatException.
                list.add(Integer.parseInt(iterator.next()))
            }
        }
        return list
    }

    fun convertToAlbumInfo(albumTuple: AlbumTuple): AlbumInfo {
        return AlbumInfo(albumTuple.widgetId, albumTuple.albumIds, albumTuple.albumType)
    }

    fun convertToWidget(widgetInfo: WidgetInfo): Widget {
        // The arguments are positional, so their order must match Widget's constructor parameters.
        return Widget(
            widgetInfo.widgetId,
            widgetInfo.type,
            widgetInfo.widgetType,
            widgetInfo.bgShape,
            widgetInfo.bgEnable,
            widgetInfo.scaleType,
            widgetInfo.bgColor,
            widgetInfo.bgAlpha,
            widgetInfo.itemCount
        )
    }
}
