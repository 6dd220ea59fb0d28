/*
 * Reads widget option values from a Bundle and turns them into a preview size, display flags, a
 * home grid and span checks. Each getter falls back to a fixed default when its key is absent, so
 * a bare Bundle still yields usable values. estimatePreviewSize logs the size it picks. The grid
 * getter feeds the is5x6 and is6x3 checks, and the span getters feed is2x2.
 */
package androidx.glance.oneui.template

import android.graphics.Point
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.common.GlanceLog

/*
 * Estimate the size of the preview of the widget.
 */
@Composable
fun Bundle.estimatePreviewSize(appWidgetSize: AppWidgetSize) =
    getAppWidgetSizeFromOptions(appWidgetSize, this).also {
        GlanceLog.i("GWT:SettingPreviewUtils", "App widget size from option is $it")
    }

/**
 * The first SizeF in the list wins. Without one, the size comes from the AppWidgetSize table:
 * Medium gives 260 by 180 dp, and any size not listed falls to 400 by 180.
 */
private fun getAppWidgetSizeFromOptions(appWidgetSize: AppWidgetSize, bundle: Bundle): DpSize {
    val appWidgetSizes = bundle.getParcelableArrayList<android.util.SizeF>(
        "appWidgetSizes"
    )?.firstOrNull()
    return appWidgetSizes?.run { DpSize(width.dp, height.dp) }
        ?: when (appWidgetSize) {
            AppWidgetSize.Small -> DpSize(260.dp, 80.dp)
            AppWidgetSize.Medium -> DpSize(260.dp, 180.dp)
            AppWidgetSize.WideSmall -> DpSize(400.dp, 80.dp)
            else -> DpSize(400.dp, 180.dp)
        }
}

val Bundle.isEasyMode: Boolean
    get() = getString("hsMode", "") == "Easy"

val Bundle.scale: Float
    get() = getFloat("semScaleRatio", 1f)

/**
 * An absent key gives 0, so is2x2 is false unless both spans were supplied.
 */
val Bundle.columnSpan: Int
    get() = getInt("semAppWidgetColumnSpan", 0)

val Bundle.rowSpan: Int
    get() = getInt("semAppWidgetRowSpan", 0)

fun Bundle.getGrid(isPortrait: Boolean): Point {
    val grid = getParcelable("hsHomeGrid", Point::class.java)
    GlanceLog.d("GWT:SettingPreviewUtils", "grid(${grid?.x}, ${grid?.y}) from options")
    // With no stored grid, portrait gets 4 columns by 6 rows and landscape gets the transposed 6
    // by 4.
    return grid ?: if (isPortrait) Point(4, 6) else Point(6, 4)
}

/**
 * In landscape this is false whatever the point holds. is6x3 is the mirror case and is false in
 * portrait.
 */
fun Point.is5x6(isPortrait: Boolean) = isPortrait && (x == 5) && (y == 6)

fun Point.is6x3(isPortrait: Boolean) = !isPortrait && (x == 6) && (y == 3)

fun Bundle.is2x2() = columnSpan == 2 && rowSpan == 2
