/*
 * Builds one cursor record for the retail-mode album at a folder path stored per widget in
 * preferences.
 */
package com.samsung.android.widget.pictureframe.data.loader

import android.os.Bundle
import com.samsung.android.widget.pictureframe.dal.QueryApi
import com.samsung.android.widget.pictureframe.database.data.CursorData
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.Pref

class RetailAlbumLoader : Loader {

    private val TAG = "RetailAlbumLoader"

    override fun getCursor(
        args: Bundle?,
        data: Any?,
        limit: Int
    ): List<CursorData> { // limit is not used for Retail mode
        Log.i(TAG, "getCursor#")
        // Without args the widget id is -1, so the preference key becomes retail_path_-1.
        val widgetId = args?.getInt("key_widget_id") ?: -1
        var path = Pref.loadString("retail_path_" + widgetId, "DCIM/")
        // Both the default and an empty stored path fall back to a per-widget folder, e.g. widget
        // 12 reads DCIM/RetailMedia/Image/Widget/12/.
        if (path == "DCIM/" || path == "") {
            path = "DCIM/RetailMedia/Image/Widget/$widgetId/"
        }
        val list = listOf(CursorData.DefaultCursorData(-1, QueryApi().getRetailModeAlbumCursor(path)))
        return list
    }
}
