/*
 * Draws an ImageData through either the Glance or the Compose image implementation, chosen by the
 * current LocalCompositor value. Each overload differs only in whether size is an Int or a Dp.
 */
package androidx.glance.oneui.template.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.glance.oneui.template.ImageData
import androidx.glance.oneui.template.LocalCompositor
import androidx.glance.oneui.template.TemplateCompositor
import androidx.glance.oneui.template.component.compose.ComposeImage
import androidx.glance.oneui.template.component.glance.GlanceImage

/**
 * Only TemplateCompositor.glance selects GlanceImage, and any other compositor falls to
 * ComposeImage. The same false goes by position to ComposeImage in both overloads.
 */
@Composable
fun TemplateImage(data: ImageData, size: Int) = if (LocalCompositor.current == TemplateCompositor.glance)
    GlanceImage(data = data, size = size) else ComposeImage(data = data, size = size, false)

@Composable
fun TemplateImage(data: ImageData, size: Dp) = if (LocalCompositor.current == TemplateCompositor.glance)
    GlanceImage(data = data, size = size) else ComposeImage(data = data, size = size, false)
