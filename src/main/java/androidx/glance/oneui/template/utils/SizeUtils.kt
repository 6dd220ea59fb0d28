/*
 * Resolves the size a widget template lays out at. The size from LocalSize is used when both its
 * dimensions are positive, or when the widget options carry a non-empty size list. Otherwise an
 * approximate size is built from the widget's span, device type, style and host type, all read
 * from composition locals.
 */
package androidx.glance.oneui.template.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.LocalSize
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.oneui.common.AppWidgetHostType
import androidx.glance.oneui.common.AppWidgetStyle
import androidx.glance.oneui.common.DeviceType
import androidx.glance.oneui.common.DeviceTypeUtil
import androidx.glance.oneui.template.LocalHostType
import androidx.glance.oneui.template.LocalWidgetSize
import androidx.glance.oneui.template.LocalWidgetStyle

/**
 * Checks whether size is not properly set or not.
 */
@Composable
internal fun checkSizeIsNotSet(context: Context): DpSize {
    val options = LocalAppWidgetOptions.current
    // Any exception from reading LocalSize is caught and treated as no size, so the options check
    // below decides.
    runCatching { LocalSize.current }.getOrNull()?.let { options_size ->
        if (options_size.width > 0.dp && options_size.height > 0.dp) {
            return options_size
        }
    }
    // Reached when LocalSize could not be read or had a zero dimension.
    return if (options.getParcelableArrayList<Parcelable>(AppWidgetManager.OPTION_APPWIDGET_SIZES)
            ?.isNotEmpty() == true
    ) {
        LocalSize.current
    } else {
        getTemporarySize(context)
    }
}

@Composable
private fun getTemporarySize(context: Context): DpSize {
    val isColorWidget = LocalWidgetStyle.current == AppWidgetStyle.Colorful
    val hostType = LocalHostType.current
    val padding = when (DeviceTypeUtil.get(context)) {
        DeviceType.Tablet, DeviceType.FoldMain -> {
            if (isColorWidget) {
                58
            } else {
                if (hostType == AppWidgetHostType.LockAndAOD) {
                    60
                } else {
                    50
                }
            }
        }

        else -> {
            if (isColorWidget) {
                60
            } else {
                56
            }
        }
    }
    val span = LocalWidgetSize.current.toSpan(context)
    val columnSpan = span.x
    val rowSpan = span.y
    // Example: a device outside the Tablet and FoldMain cases with a non-colorful style gives
    // padding 56. A 2x2 span then yields width 2*56 + 14*1 = 126 dp and height 2*56 + 13*1 = 125
    // dp.
    val width = (columnSpan * padding + 14 * (columnSpan - 1))
    val height = (rowSpan * padding + 13 * (rowSpan - 1))
    return DpSize(width.dp, height.dp)
}
