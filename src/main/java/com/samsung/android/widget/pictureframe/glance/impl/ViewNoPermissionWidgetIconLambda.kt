/*
 * Draws the circular gallery icon at the large size resource, where the other no-permission icon
 * lambdas use the small one.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import com.samsung.android.widget.pictureframe.R

class ViewNoPermissionWidgetIconLambda(private val animation: Boolean) {
    @Composable
    operator fun invoke() {
        CircleGalleryIcon(
            R.dimen.homescreen_oobe_large_icon_size,
            animation = animation
        )
    }
}
