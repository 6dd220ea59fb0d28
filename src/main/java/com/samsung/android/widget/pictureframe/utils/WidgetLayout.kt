/*
 * Maps each cover-screen widget variant, one to four frames in plain or rotated form, to its
 * layout resource ID, which value() returns. WidgetLayoutUtils.getCoverScreenLayoutResId picks an
 * entry from a frame count and a cutout flag.
 */
package com.samsung.android.widget.pictureframe.utils

import com.samsung.android.widget.pictureframe.R

enum class WidgetLayout(private val mResId: Int) {

    COVER_SCREEN_WIDGET_LAYOUT_4X(R.layout.cover_screen_widget_layout_4x),
    COVER_SCREEN_WIDGET_LAYOUT_3X(R.layout.cover_screen_widget_layout_3x),
    COVER_SCREEN_WIDGET_LAYOUT_2X(R.layout.cover_screen_widget_layout_2x),
    COVER_SCREEN_WIDGET_LAYOUT_1X(R.layout.cover_screen_widget_layout_1x),
    /**
     * The rotated variants are the ones chosen when the display has no cutout.
     */
    COVER_SCREEN_WIDGET_LAYOUT_4X_ROTATE(R.layout.cover_screen_widget_layout_4x_rotate),
    COVER_SCREEN_WIDGET_LAYOUT_3X_ROTATE(R.layout.cover_screen_widget_layout_3x_rotate),
    COVER_SCREEN_WIDGET_LAYOUT_2X_ROTATE(R.layout.cover_screen_widget_layout_2x_rotate),
    COVER_SCREEN_WIDGET_LAYOUT_1X_ROTATE(R.layout.cover_screen_widget_layout_1x_rotate);

    fun value(): Int {
        return mResId
    }

    companion object {
        private var size = entries.size

    }
}
