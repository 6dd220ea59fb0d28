package com.samsung.android.widget.pictureframe.glance

import android.Manifest
import androidx.compose.ui.graphics.toArgb
import androidx.glance.oneui.common.AppWidgetSize
import androidx.glance.oneui.template.AppWidgetBackground
import androidx.glance.oneui.template.Shape
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.database.entity.Widget
import com.samsung.android.widget.pictureframe.glance.home.HomeWidget
import com.samsung.android.widget.pictureframe.glance.utils.GlanceWidgetUtils
import com.samsung.android.widget.pictureframe.utils.WidgetUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules a home widget's state and look rest on (GlanceBaseWidget, GlanceWidgetUtils, WidgetUtils). */
@RunWith(RobolectricTestRunner::class)
class HomeWidgetRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withoutPhotosOnlyWidgetsWithContentTurnToNoPermission() {
        val home = HomeWidget()
        fun blank(type: Int, widgetType: Int) = home.isShowBlankView(app, Widget(7, type = type, widgetType = widgetType))
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertFalse(blank(0, 2))
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertTrue(blank(0, 2))   // an album widget: blank while it becomes no-permission
        assertTrue(blank(0, 0))   // an empty one too
        assertFalse(blank(0, -1)) // a new widget goes to welcome first
        assertFalse(blank(0, -3)) // welcome stays
        assertFalse(blank(0, -2)) // already no-permission
        assertFalse(blank(3, 2))  // the cover widget has no such state
    }

    @Test
    fun shapeAppliesToTheMediumSizeAlone() {
        val base = R.drawable.widget_shape_irre_empty_0
        assertEquals(base + 2, (WidgetUtils.getBgShape(AppWidgetSize.Medium, 2, base) as AppWidgetBackground.Gradient).resId)
        assertEquals(AppWidgetBackground.Color(Shape.LeftLeaf), WidgetUtils.getBgShape(AppWidgetSize.Medium, 4, base))
        assertEquals(AppWidgetBackground.Color(Shape.RightLeaf), WidgetUtils.getBgShape(AppWidgetSize.Medium, 3, base))
        assertEquals(AppWidgetBackground.Color(Shape.None), WidgetUtils.getBgShape(AppWidgetSize.Medium, 0, base))
        assertEquals(AppWidgetBackground.Color(Shape.None), WidgetUtils.getBgShape(AppWidgetSize.Large, 2, base))
    }

    @Test
    fun scaleTypeAndBackgroundColourWithOpacity() {
        // Widget 7 is not bound: not medium, so no playful shape applies to it.
        fun scale(size: AppWidgetSize, scaleType: Int, shape: Int) =
            GlanceWidgetUtils.getScaleType(app, size, Widget(7, widgetType = 2, scaleType = scaleType, bgShape = shape))
        assertEquals(1, scale(AppWidgetSize.Medium, 1, 1))  // fit keeps its own type
        assertEquals(2, scale(AppWidgetSize.Medium, 0, 1))  // a medium irregular shape stretches
        assertEquals(0, scale(AppWidgetSize.Medium, 0, 3))  // a leaf crops
        assertEquals(0, scale(AppWidgetSize.Large, 0, 1))

        fun background(scaleType: Int, enable: Int, color: Int, alpha: Int) =
            WidgetUtils.getBgColorTheme(app, 7, scaleType, 1, enable, color, alpha).background.getColor(app).toArgb()
        val black = app.getColor(R.color.frame_background_black_color)
        val white = app.getColor(R.color.frame_background_white_color)
        assertEquals((black and 0xFFFFFF) or ((black ushr 24) * 50 / 100 shl 24), background(1, 1, 2, 0))
        assertEquals((white and 0xFFFFFF) or ((white ushr 24) * 75 / 100 shl 24), background(1, 1, 1, 1))
        assertEquals(black, background(1, 1, 2, 2))
        val transparent = app.getColor(R.color.transparent_color)
        assertEquals(transparent, background(1, 0, 2, 2)) // background off
        assertEquals(transparent, background(0, 1, 2, 2)) // a cropped photo has none
    }
}
