/*
 * Receives a background alpha value for updating the preview.
 */
package com.samsung.android.widget.pictureframe.ui.view

interface BackgroundColorListener {
    fun updateBackgroundAlphaPreview(value: Int)
}
