/*
 * Stateless helpers for a Glance-based picture-frame widget. They resolve a widget's size and
 * aspect ratio from AppWidgetManager options, and pick its background shape and light/dark color
 * theme from integer shape, type and color settings. They also answer capability questions keyed
 * on integer widget types. Several choices chain: getBgColorTheme calls supportPlayfulShape, which
 * calls getWidgetSize, which can turn a bound Medium into Large after is2x2Widget reads the span
 * options. Colors go from AppResources through getColorByAlphaOpacity into ColorProviders whose
 * light and dark schemes share one background, and nothing is kept between calls.
 */
package com.samsung.android.widget.pictureframe.utils

import android.appwidget.AppWidgetManager
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.view.View

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.color.ColorProviders
import androidx.glance.material3.ColorProviders
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.common.getBindAppWidgetSize
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.Shape

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.AppResources
import com.samsung.android.widget.pictureframe.util.Log
import com.samsung.android.widget.pictureframe.util.SystemUi

import java.io.IOException

object WidgetUtils {

    /**
     * Looks up a base color for the mode derived from blurType, then scales its alpha by
     * getBackgroundAlpha(blurOpacity) divided by 100, so an alpha setting of 60 becomes opacity
     * 0.6.
     */
    private fun getBackgroundColorActual(context: Context, blurType: Int, blurOpacity: Int): Int {
        return AppResources.getBgColor(WidgetLayoutUtils.getBackgroundColorMode(context, blurType))
            .getColorByAlphaOpacity(WidgetLayoutUtils.getBackgroundAlpha(blurOpacity).toDouble().div(100))
    }

    /**
     * An opacity outside 0..1 is only logged; the when below clamps it instead of failing.
     */
    private fun Int.getColorByAlphaOpacity(opacity: Double): Int {
        if (opacity < 0 || opacity > 1) {
            Log.e("WidgetUtils", "Wrong alpha value : $opacity")
        }

        // Example: 0xFF112233 at 0.5 gives alpha 255 * 0.5 = 127.5, truncated to 127 (0x7F), so
        // the result is 0x7F112233. ushr keeps the alpha in 0..255 even though colors with alpha
        // of 0x80 or more are negative Ints.
        return when {
            opacity <= 0 -> 0x00FFFFFF and this
            opacity >= 1 -> this
            else -> (0x00FFFFFF and this) or
                    (this.ushr(24).toDouble().times(opacity).toInt().shl(24))
        }
    }

    /**
     * The same empty-background color fills both schemes, so the empty widget looks the same in
     * light and dark mode.
     */
    private fun getEmptyWidgetBGColor(context: Context): ColorProviders {
        val transparentColor = context.getColor(R.color.color_empty_background_blur)
        return ColorProviders(
            light = androidx.compose.material3.lightColorScheme(
                background = Color(transparentColor)
            ),
            dark = androidx.compose.material3.darkColorScheme(
                background = Color(transparentColor)
            )
        )
    }

    /**
     * Any nonzero id counts as a playful shape; 0 means no shape.
     */
    private fun isPlayfulShape(shapeId: Int): Boolean {
        return shapeId != 0
    }

    /**
     * Creates a key from the path, the modification date and the widget id.
     */
    fun createKey(path: String, dateModified: Long, widgetId: Int) : String {
        // For example, path "/a.jpg", dateModified 1700 and widgetId 7 give "/a.jpg#1700#7", so a
        // changed modification date yields a different key for the same file and widget.
        return buildString {
            append(path)
            append("#")
            append(dateModified)
            append("#")
            append(widgetId)
        }
    }

    fun getBackgroundShape(
        shapeId: Int,
        shapeResId: Int
    ): AppWidgetBackground {
        // Ids 3 and 4 are the leaf shapes and use shapeResId unchanged. Every other id is added to
        // the base resource id, so shapeId 1 picks base + 1.
        return if (shapeId == 3) {
            AppWidgetBackground.Gradient(
                drawableRes = shapeResId,
                shape = Shape.RightLeaf
            )
        } else if (shapeId == 4) {
            AppWidgetBackground.Gradient(
                drawableRes = shapeResId,
                shape = Shape.LeftLeaf
            )
        } else {
            // the drawable of an irregular shape is offset by the shape id
            AppWidgetBackground.Gradient(
                drawableRes = shapeResId + shapeId
            )
        }
    }

    fun getBgColorTheme(
        context: Context,
        widgetId: Int,
        scaleType: Int,
        bgShape: Int,
        bgEnable: Int,
        bgColor: Int,
        bgAlpha: Int
    ): ColorProviders {
        // A solid color is used only when scaleType is 1, the enable flag is 1 and no playful
        // shape applies. Because supportPlayfulShape reads the bound size through getWidgetSize,
        // this call queries AppWidgetManager. Every other case returns the transparent theme.
        return if (scaleType == 1 &&
            !supportPlayfulShape(context, widgetId, bgShape) && bgEnable == 1) {
            getWidgetBGColor(context, bgColor, bgAlpha)

        } else {
            getWidgetBGTransparent(context)
        }
    }

    fun getBgShape(widgetSize: AppWidgetSize, bgShape: Int, irregularShape: Int): AppWidgetBackground {
        // Shapes apply only to Medium widgets. Leaf ids 3 and 4 become a plain color clipped to
        // the leaf, with 4 as the left leaf. Other nonzero ids are passed to getBackgroundShape
        // with irregularShape as the base drawable.
        return if (widgetSize == AppWidgetSize.Medium && isPlayfulShape(bgShape)) {
            if (isLeafShape(bgShape)) {
                AppWidgetBackground.Color(
                    if (bgShape == 4) Shape.LeftLeaf else Shape.RightLeaf
                )
            } else {
                getBackgroundShape(bgShape, irregularShape)
            }
        } else {
            AppWidgetBackground.Color(Shape.None)
        }
    }

    fun getEmptyBgColorTheme(
        context: Context,
        widgetSize: AppWidgetSize,
        bgShape: Int
    ): ColorProviders {
        // Irregular shapes (Medium, nonzero and not a leaf) get a transparent theme. All other
        // cases, leaf shapes included, get the empty-background color.
        return if (isIrregularShape(bgShape, widgetSize)) {
            getWidgetBGTransparent(context)
        } else {
            getEmptyWidgetBGColor(context)
        }
    }

    fun getGlanceId(context: Context, widgetId: Int): GlanceId? {
        // Any exception from the lookup is logged and becomes null; widgetIdIsValid relies on that
        // null.
        return try {
            GlanceAppWidgetManager(context).getGlanceIdBy(widgetId)
        } catch (e: Exception) {
            Log.gd("WidgetUtils", "[$widgetId] - get GlanceId failed, e = $e")
            null
        }
    }

    fun getInformativeBgShape(
        widgetSize: AppWidgetSize,
        bgShape: Int,
    ): AppWidgetBackground {
        // On a Medium widget a leaf shape draws the masking drawable clipped to the leaf.
        // Everything else gets a plain color with no shape, whereas getPreviewBgShape falls back
        // to Transparent.
        return if (showLeafShape(widgetSize, bgShape)) {
            AppWidgetBackground.Gradient(
                drawableRes = R.drawable.widget_shape_irre_masking_0,
                shape = if (bgShape == 4) Shape.LeftLeaf else Shape.RightLeaf,
            )
        } else {
            AppWidgetBackground.Color(Shape.None)
        }
    }

    /**
     * Only Small gets a non-square ratio; Medium and every other code give 1.
     */
    fun getInformativeWidgetRatio(widgetSize: Int): Float {
        return when (widgetSize) {
            AppWidgetSize.Small.toInt() -> 2.1052632f
            AppWidgetSize.Medium.toInt() -> 1f
            else -> 1f
        }
    }

    /**
     * Examples: [1,2] and [5] give "1,2,5"; [1,2] and null give "1,2," and then "1,2"; null and
     * [5] give ",5" and then "5". With both null or empty the string is ",", which trims to "". At
     * most one comma is removed.
     */
    fun getListIds(albumIds: IntArray?, virtualAlbumIds: IntArray?): String {
        var listIds = ""
        val albumIdsAsStr: String = albumIds?.joinToString(",") ?: ""
        val virtualAlbumIdsAsStr: String = virtualAlbumIds?.joinToString(",") ?: ""
        listIds += "$albumIdsAsStr,$virtualAlbumIdsAsStr"
        // drop a single leading comma, otherwise a single trailing one
        listIds = if (listIds.first() == ',') {
            listIds.substring(1)
        } else if (listIds.last() == ',') {
            listIds.dropLast(1)
        } else {
            listIds
        }
        return listIds
    }

    fun getPreviewBgShape(
        widgetSize: AppWidgetSize,
        bgShape: Int,
    ): AppWidgetBackground {
        return if (showLeafShape(widgetSize, bgShape)) {
            AppWidgetBackground.Gradient(
                drawableRes = R.drawable.widget_shape_irre_trans_0,
                shape = if (bgShape == 4) Shape.LeftLeaf else Shape.RightLeaf,
            )
        } else {
            AppWidgetBackground.Transparent
        }
    }

    /**
     * The coordinates are relative to the view's window, not the screen, and a null view yields an
     * all-zero rect.
     */
    fun getViewRect(view: View?): Rect {
        if (view != null) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            return Rect(
                left = location[0].toFloat(),
                top = location[1].toFloat(),
                right = (location[0] + view.width).toFloat(),
                bottom = (location[1] + view.height).toFloat()
            )
        }

        return Rect(0f, 0f, 0f, 0f)
    }

    /**
     * Decodes the cover wallpaper image from the SystemUI keyguard content provider. A null
     * context returns null at once.
     */
    fun getWallpaperDrawable(context: Context?): Bitmap? {
        context ?: return null
        val cr: ContentResolver = context.contentResolver
        val imageUri =
            Uri.parse("content://com.android.systemui.keyguard.image/portrait?type=cover_wallpaper")
        try {
            val source = ImageDecoder.createSource(cr, imageUri)
            // The software allocator makes the bitmap's pixels readable on the CPU, which a
            // hardware bitmap would not allow.
            return ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } catch (e: IOException) {
            // Only an IOException is caught and turned into a null result; other exceptions from
            // the resolver or decoder propagate.
            Log.e("WidgetUtils", "getKeyguardImageWallpaperBitmap: ${e.message}")
        }

        return null
    }

    fun getWidgetBGColor(
        context: Context,
        bgColor: Int,
        bgAlpha: Int
    ): ColorProviders {
        // bgColor is passed as the blur type that selects the color mode, and bgAlpha as the
        // opacity setting.
        val transparentColor = getBackgroundColorActual(
            context,
            bgColor,
            bgAlpha
        )

        return ColorProviders(
            light = androidx.compose.material3.lightColorScheme(
                background = Color(transparentColor)
            ),
            dark = androidx.compose.material3.darkColorScheme(
                background = Color(transparentColor)
            )
        )
    }

    fun getWidgetBGTransparent(
        context: Context
    ): ColorProviders {
        // Both schemes share the transparent color, so the theme mode does not change the result.
        val transparentColor = context.getColor(
            R.color.transparent_color
        )

        return ColorProviders(
            light = androidx.compose.material3.lightColorScheme(
                background = Color(transparentColor)
            ),
            dark = androidx.compose.material3.darkColorScheme(
                background = Color(transparentColor)
            )
        )
    }

    fun getWidgetRatio(widgetSize: Int): Float? {
        // The ratio comes from a fixed table keyed by size code. Unknown has no ratio and returns
        // null. Any code not listed falls to the last value.
        return when(widgetSize) {
            AppWidgetSize.Unknown.toInt() -> null
            AppWidgetSize.Tiny.toInt() -> 1F
            AppWidgetSize.Small.toInt() -> 2.1935484F
            AppWidgetSize.Medium.toInt() -> 0.8717949F
            AppWidgetSize.Large.toInt() -> 1.9358975F
            AppWidgetSize.ExtraLarge.toInt() -> 0.877907F
            else -> 0.56981134F
        }
    }

    /**
     * Maps an integer code back to its size, the reverse of toInt. A code that matches none of the
     * five listed sizes becomes ExtraLargeLong.
     */
    fun getWidgetSize(size: Int): AppWidgetSize {
        var sizeType = AppWidgetSize.ExtraLargeLong
        if (size == AppWidgetSize.Tiny.toInt()) {
            sizeType = AppWidgetSize.Tiny
        } else if (size == AppWidgetSize.Small.toInt()) {
            sizeType = AppWidgetSize.Small
        } else if (size == AppWidgetSize.Medium.toInt()) {
            sizeType = AppWidgetSize.Medium
        } else if (size == AppWidgetSize.Large.toInt()) {
            sizeType = AppWidgetSize.Large
        } else if (size == AppWidgetSize.ExtraLarge.toInt()) {
            sizeType = AppWidgetSize.ExtraLarge
        }

        return sizeType
    }

    fun getWidgetSize(context: Context, widgetId: Int): AppWidgetSize {
        // A widget reported as coming from the smart page is always treated as ExtraLarge, without
        // reading its bound size.
        if (SystemUi.isFromSmartPage(context, widgetId)) {
            return AppWidgetSize.ExtraLarge
        }
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val sizeType = appWidgetManager.getBindAppWidgetSize(widgetId, AppWidgetSize.Unknown)
        // A bound Medium widget that is not exactly 2x2 is reported as Large, so Medium is
        // returned only for a 2x2 span.
        return if (sizeType == AppWidgetSize.Medium && !is2x2Widget(context, widgetId)) {
            AppWidgetSize.Large
        } else {
            sizeType
        }
    }

    fun is2x2Widget(context: Context, widgetId: Int): Boolean {
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
        // Bundle.getInt returns 0 for a missing key, so absent span options read as not 2x2.
        val colSpan = options.getInt("semAppWidgetColumnSpan")
        val rowSpan = options.getInt("semAppWidgetRowSpan")
        return (colSpan == 2 && rowSpan == 2)
    }

    fun isIrregularShape(shapeId: Int, widgetSize: AppWidgetSize): Boolean {
        // For example, shape 1 on Medium gives true, shape 3 on Medium gives false, and any shape
        // on Large gives false.
        return widgetSize == AppWidgetSize.Medium && isPlayfulShape(shapeId) && !isLeafShape(shapeId)
    }

    // 4 is the left leaf, 3 the right leaf
    fun isLeafShape(shapeId: Int): Boolean {
        return shapeId == 4 || shapeId == 3
    }

    fun isMultipleWidget(type: Int): Boolean {
        // Types 1 and 2 are the multiple widget types, which other checks here reuse.
        return (type == 2 || type == 1)
    }

    fun isPreviewMaxArea(context: Context, widgetId: Int): Boolean {
        // True only in portrait orientation. Sizes are compared by integer code, so any size whose
        // code is at least ExtraLarge's qualifies. The size comes from getWidgetSize, so the
        // smart-page and Medium-to-Large rules apply.
        return !SystemUi.isLandscapeOrientation(context) && getWidgetSize(
            context,
            widgetId
        ).toInt() >= AppWidgetSize.ExtraLarge.toInt()
    }

    fun isStoryWidget(widgetType: Int): Boolean {
        return (widgetType == 5 ||
                widgetType == 4)
    }

    fun isWidgetUnbounded(context: Context, widgetId: Int): Boolean {
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
        val colSpan = options.getInt("semAppWidgetColumnSpan")
        val rowSpan = options.getInt("semAppWidgetRowSpan")
        // A span of 0, which is also what an absent option reads as, counts as unbounded.
        return colSpan == 0 || rowSpan == 0
    }

    fun scaleTypeSupportCrop(scaleType: Int): Boolean {
        return scaleType == 0
    }

    fun showLeafShape(
        widgetSize: AppWidgetSize,
        bgShape: Int
    ): Boolean {
        return widgetSize == AppWidgetSize.Medium && isLeafShape(bgShape)
    }

    /**
     * Checks if the size of the given widget supports story content.
     */
    fun sizeSupportStoryContent(
        context: Context,
        widgetId: Int
    ): Boolean {
        // Going through getWidgetSize applies the smart-page and Medium-to-Large adjustments
        // before the blacklist check.
        val size = getWidgetSize(context, widgetId)
        return sizeSupportStoryContent(size.toInt())
    }

    fun supportBlurForSettingPreview(type: Int): Boolean {
        // Types 1, 2 and 5 qualify, the same set as supportSemTransition.
        return isMultipleWidget(type) || type == 5
    }

    /**
     * shape id is used to support playful bg.
     */
    fun supportPlayfulShape(context: Context, wId: Int, shapeId: Int): Boolean {
        // Unlike the three-argument overload, this accepts any nonzero id, leaf ids 3 and 4
        // included, and ignores the widget type.
        val widgetSize = getWidgetSize(context, wId)
        return shapeId != 0 &&   // check the shape is set
                widgetSize == AppWidgetSize.Medium  // check only medium widget
    }

    /**
     * shape id is used to support playful bg.
     */
    fun supportPlayfulShape(
        appWidgetSize: AppWidgetSize,
        shapeId: Int,
        typeId: Int
    ): Boolean {
        // Ids 1 and 2 pass, and so do negative ids, since they are nonzero and below 3. Leaf ids 3
        // and 4 are excluded, and the type must be 0, 1 or 5.
        return (shapeId != 0 && shapeId < 3 &&   // check the shape is set
                appWidgetSize == AppWidgetSize.Medium &&   // check only medium widget
                typeSupportPlayfulShape(typeId)) // check the widget type
    }

    fun supportSemTransition(type: Int): Boolean {
        return (type == 5 || isMultipleWidget(type))
    }

    fun supportShowStory(type: Int): Boolean {
        // Only types 0 and 4 show the story.
        return type == 0 || type == 4
    }

    /** Judge whether the type is widget type support in OOBE. */
    fun typeSupportOOBE(type: Int): Boolean {
        return (type == 0 ||
                type == 5 ||
                isMultipleWidget(type))
    }

    /** Judge whether the widget type supports playful shapes. */
    fun typeSupportPlayfulShape(type: Int): Boolean {
        return (type == 0 ||
                type == 5 ||
                type == 1)
    }

    fun updateTime(widgetId: Int): Preferences.Key<Long> {
        // Each widget gets its own DataStore key; for widget 7 the key name is "7-update_time".
        return longPreferencesKey(widgetId.toString() + "-update_time")
    }

    fun widgetIdIsValid(context: Context, widgetId: Int): Boolean {
        // An id counts as valid only when Glance can map it to a GlanceId; lookup failures count
        // as invalid.
        return getGlanceId(context, widgetId) != null
    }

    /**
     * Checks if the widget size supports story content.
     *
     * This method uses a blacklist approach: all size types are supported EXCEPT:
     * - Tiny (AppWidgetSize.Tiny)
     * - Small (AppWidgetSize.Small)
     *
     * If a new size type is introduced and needs to exclude story information,
     * add it to the blacklist below.
     */
    fun sizeSupportStoryContent(widgetSizeType: Int): Boolean =
        when (widgetSizeType) {
            // Blacklist
            AppWidgetSize.Tiny.toInt() -> false
            // Any other code, including Unknown's and the larger sizes, falls through to true.
            AppWidgetSize.Small.toInt() -> false
            // Allow
            else -> true
        }

    fun getWidgetRatio(context: Context, widgetId: Int): Float? {
        // Unlike the table-based getWidgetRatio overload, this one derives the ratio from the
        // minimum width and height options the host reports.
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
        val minWidth = options.getInt("appWidgetMinWidth")
        val minHeight = options.getInt("appWidgetMinHeight")
        // Missing options read as 0, so a 0 here returns null instead of dividing by zero.
        if (minWidth == 0 || minHeight == 0) {
            return null
        }

        // For example, a minimum width of 300 and a minimum height of 150 give 2.0.
        return minWidth / minHeight.toFloat()
    }

}
