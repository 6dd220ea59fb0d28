/*
 * Holds stateless helpers for sizing and styling picture-frame widgets. They choose a cover-screen
 * layout, convert dp to pixels, and map seekbar and colour settings to values. They also compute a
 * widget's pixel size from AppWidgetManager options and ask the launcher settings provider for the
 * widget's on-screen position. Only getWidthHeightByLayout calls another helper here,
 * convertDpToPixel.
 */
package com.samsung.android.widget.pictureframe.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SeekbarLevel
import com.samsung.android.widget.pictureframe.util.SystemUi

object WidgetLayoutUtils {

    /**
     * Any count outside 1 to 4, such as 0 or 5, falls back to the 4x layout in the chosen
     * orientation.
     */
    fun getCoverScreenLayoutResId(subFrameCount: Int, hasDisplayCutout: Boolean): Int {
        return if (hasDisplayCutout) {
            when (subFrameCount) {
                1 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_1X.value()
                }
                2 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_2X.value()
                }
                3 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_3X.value()
                }
                4 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_4X.value()
                }
                else -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_4X.value()
                }
            }
        } else {
            when (subFrameCount) {
                1 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_1X_ROTATE.value()
                }
                2 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_2X_ROTATE.value()
                }
                3 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_3X_ROTATE.value()
                }
                4 -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_4X_ROTATE.value()
                }
                else -> {
                    WidgetLayout.COVER_SCREEN_WIDGET_LAYOUT_4X_ROTATE.value()
                }
            }
        }
    }

    fun convertDpToPixel(context: Context, dp: Float): Float {
        val densityDpi = context.resources.displayMetrics.densityDpi
        // Scales by densityDpi / 160, so 10 dp at 480 dpi gives 10 * 3 = 30 px.
        val px = dp * (densityDpi / 160f)
        return px
    }

    fun getBackgroundAlpha(alpha: Int): Int {
        // Looks up the alpha for a seekbar level in SeekbarLevel.SEEKBAR_VALUE.
        return SeekbarLevel.SEEKBAR_VALUE[alpha]
    }

    fun getBackgroundColorMode(context: Context, backgroundColor: Int): Int {
        var v = 0

        // Gives 2 when backgroundColor is 2. It also gives 2 when backgroundColor is 0, the system
        // is in dark mode and limited apps and home screen is off. Every other case gives 1, so 0
        // in light mode gives 1.
        when (backgroundColor) {
            2 -> v = 2
            0 -> {
                if (SystemUi.isSystemDarkMode(context) && !SystemUi.isLimitedAppsAndHomeScreen(context)) {
                    v = 2
                } else {
                    v = 1
                }
            }
            else -> {
                v = 1
            }
        }

        return v
    }

    fun getWidthHeightByLayout(mApp: Context, appWidgetId: Int, isPreview: Boolean): IntArray {
        val manager = AppWidgetManager.getInstance(mApp)
        val options = manager.getAppWidgetOptions(appWidgetId)
        // The min size is multiplied by the "hsResizeRatio" option, or by 1 when that option is
        // absent. A min width of 100 dp with a ratio of 1.5 gives 150 dp, which is then converted
        // to pixels.
        val scale = options.getFloat("hsResizeRatio", 1f)
        val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val w = minWidth * scale
        val h = minHeight * scale

        // Previews ignore the widget options and use fixed dimension resources. Both branches
        // truncate their sizes to Int.
        return if (isPreview) {
            intArrayOf(mApp.resources.getDimension(R.dimen.layout_preview_image_width).toInt(),
                mApp.resources.getDimension(R.dimen.layout_preview_image_height).toInt())
        } else {
            intArrayOf(convertDpToPixel(mApp, w).toInt(), convertDpToPixel(mApp, h).toInt())
        }
    }

    fun getWidgetPoint(context: Context, widgetId: Int): PointF {
        val uri = Uri.parse("content://com.sec.android.app.launcher.settings")
        val bundle = Bundle()
        bundle.putInt("appWidgetId", widgetId)

        // If the call returns null, or a key is missing, that coordinate becomes 0.
        val bundleResult = context.contentResolver.call(uri, "get_widget_onscreen_position", null, bundle)
        val posX = bundleResult?.getInt("appwidget_position_x", 0) ?: 0
        val posY = bundleResult?.getInt("appwidget_position_y", 0) ?: 0

        Log.i("WidgetLayoutUtils", "getPointWidget posX : $posX, posY : $posY")

        // Multiplying by 1.0f turns each Int coordinate into a Float for PointF.
        return PointF(posX * 1.0f, posY * 1.0f)
    }
}
