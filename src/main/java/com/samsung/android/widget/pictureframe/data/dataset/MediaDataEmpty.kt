/*
 * Placeholder set for unmatched widget types that always reports zero items.
 */
package com.samsung.android.widget.pictureframe.data.dataset

class MediaDataEmpty(widgetId: Int) : MediaDataBase(widgetId, 0) {
    override fun size(): Int {
        return 0
    }
}
