/*
 * Draws the small circular gallery icon for the no-permission widget, with the same size resource
 * as NoPermissionComplicationIconLambda.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import com.samsung.android.widget.pictureframe.R

class NoPermissionWidgetIconLambda(private val animation: Boolean) {
    @Composable
    operator fun invoke() {
        CircleGalleryIcon(
            R.dimen.homescreen_no_permission_small_icon_size,
            animation = animation
        )
    }
}
