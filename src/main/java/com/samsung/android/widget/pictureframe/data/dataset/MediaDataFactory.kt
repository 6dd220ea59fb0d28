/*
 * Picks the media set implementation for a widget type. Unmatched types get an empty set, and
 * needToInit reaches only the album, image and story sets.
 */
package com.samsung.android.widget.pictureframe.data.dataset

object MediaDataFactory {
    fun create(widgetId: Int, widgetType: Int, needToInit: Boolean = true): MediaData {
        return when (widgetType) {
            2 -> MediaDataAlbum(widgetId, needToInit)
            3 -> MediaDataImage(widgetId, needToInit)
            4 -> MediaDataStory(widgetId, widgetType, needToInit)
            5 -> MediaDataStory(widgetId, widgetType, needToInit)
            6 -> MediaDataReminderStory(widgetId, widgetType)
            100 -> MediaDataRetailAlbum(widgetId)
            else -> MediaDataEmpty(widgetId)
        }
    }
}
