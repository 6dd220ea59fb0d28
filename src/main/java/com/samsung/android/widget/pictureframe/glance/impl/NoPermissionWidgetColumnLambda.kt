/*
 * Supplies the children of a column as an object that can be passed where a ColumnScope lambda is
 * expected: a title box with vertical margins, then the description below it, with the animation
 * flag forwarded to both.
 */
package com.samsung.android.widget.pictureframe.glance.impl

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.margin
import androidx.glance.layout.Box
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.wrapContentSize
import com.samsung.android.widget.pictureframe.R

/**
 * Column content of [ViewNoPermissionWidget]: the title box followed by the description.
 */
internal class NoPermissionWidgetColumnLambda(
    private val animation: Boolean,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The title is wrapped in a box sized to its content, so the top and bottom margin
        // dimensions apply around it as a unit and set it apart from the description that follows.
        Box(
            modifier =
                GlanceModifier
                    .wrapContentSize()
                    .margin(
                        top = R.dimen.homescreen_no_permission_title_margin_top,
                        bottom = R.dimen.homescreen_no_permission_title_margin_bottom,
                    ),
        ) {
            NoPermissionTitleContent(animation = animation)
        }
        NoPermissionTitleDescription(animation = animation)
    }
}
