package androidx.glance.oneui.common

import android.content.Context
import android.os.Bundle
import androidx.compose.ui.unit.Dp
import kotlin.math.roundToInt

// The host's options that describe a widget: its size class, the host showing it and the style it
// asks for, each an Int (the toInt of AppWidgetSize, AppWidgetHostType and AppWidgetStyle), and
// its cell span.
private const val OPTION_WIDGET_SIZE = "semWidgetSize"
private const val OPTION_WIDGET_HOST = "semWidgetHost"
private const val OPTION_WIDGET_STYLE = "semWidgetStyle"
private const val OPTION_COLUMN_SPAN = "semAppWidgetColumnSpan"
private const val OPTION_ROW_SPAN = "semAppWidgetRowSpan"

/** The size class the host names in the options; Unknown when it names none. */
fun explicitWidgetSize(options: Bundle): AppWidgetSize =
    AppWidgetSize.get(options.getInt(OPTION_WIDGET_SIZE, AppWidgetSize.Unknown.toInt()))

/** The host the options name; Unknown when they name none. */
fun Bundle.extractWidgetHost(): AppWidgetHostType =
    AppWidgetHostType.get(getInt(OPTION_WIDGET_HOST, AppWidgetHostType.Unknown.toInt()))

/** The style the options ask for; Colorful when they ask for none. */
fun Bundle.extractWidgetStyle(): AppWidgetStyle =
    AppWidgetStyle.get(getInt(OPTION_WIDGET_STYLE, AppWidgetStyle.Colorful.toInt()))

/**
 * The size class to lay the widget out in: the one the host names, else the one of the cell span
 * in the options, else the one of the span that [width] x [height] fills (a cell being 60dp, with
 * 14dp between columns and 13dp between rows).
 */
fun Bundle.getLayoutMode(context: Context, appWidgetId: Int, width: Dp, height: Dp): AppWidgetSize {
    val explicit = explicitWidgetSize(this)
    if (explicit != AppWidgetSize.Unknown) return explicit
    val col = getInt(OPTION_COLUMN_SPAN, 0)
    val row = getInt(OPTION_ROW_SPAN, 0)
    val size = if (col > 0 && row > 0) {
        AppWidgetSize.fromSpan(col, row)
    } else if (width.value <= 0f || height.value <= 0f) {
        AppWidgetSize.Unknown
    } else {
        AppWidgetSize.fromSpan(
            ((width.value + 14f) / 74f).roundToInt().coerceAtLeast(1),
            ((height.value + 13f) / 73f).roundToInt().coerceAtLeast(1),
        )
    }
    GlanceLog.d("GWT:AppWidgetOptions", "(id=$appWidgetId) layout mode=$size from ${width}x$height")
    return size
}
