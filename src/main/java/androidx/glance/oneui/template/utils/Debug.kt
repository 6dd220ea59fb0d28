/*
 * Debug layout helpers for Glance widgets. debugBox checks the debug.layout.glance system property
 * through reflection on every call. When the property is "true", it wraps content in a Box whose
 * background is a grid drawable tinted with a random half-transparent color, and it can overlay a
 * small text label. When the property is off, it renders a plain Box, or only the content if
 * debugOnly is set. getCallers formats frames from the current thread's stack trace into one
 * string.
 */
package androidx.glance.oneui.template.utils

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.AndroidResourceImageProvider
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.keepColor
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.WidthModifier
import androidx.glance.layout.wrapContentSize
import androidx.glance.oneui.template.R
import androidx.glance.oneui.template.TextData
import androidx.glance.oneui.template.component.glance.GlanceText
import androidx.glance.text.FontWeight
import androidx.glance.unit.ColorProvider
import androidx.glance.unit.Dimension

object Debug {
    @Composable
    fun addDebugText(debugText: String) {
        // One random color drives both the label's text, at half alpha, and its background, which
        // uses the hue rotated 180 degrees, so the text always contrasts with its own backing.
        val randomColor = getRandomColor()
        Box(
            modifier = GlanceModifier
                .background(Color(getComplementaryColor(randomColor)))
                .wrapContentSize()
                .keepColor(true),
            content = {
                GlanceText(
                    TextData(debugText), 8f, FontWeight.Normal,
                    ColorProvider(Color(randomColor).copy(alpha = 0.5f)),
                    GlanceModifier.keepColor(true)
                )
            }
        )
    }

    @Composable
    private fun fillGrid(content: @Composable () -> Unit) {
        // Each call tints the grid with a new random color. CenterEnd centers children vertically
        // against the end edge.
        Box(
            modifier = GlanceModifier
                .background(AndroidResourceImageProvider(R.drawable.grid),
                    colorFilter = ColorFilter.tint(ColorProvider(Color(getRandomColor()).copy(alpha = 0.5f))))
                .keepColor(true),
            contentAlignment = Alignment.CenterEnd,
            content = content
        )
    }

    private fun getCaller(stack: Array<StackTraceElement>, skipFrames: Int): String {
        // When skipFrames is 0 this reads stack index 4, and each further skip moves one frame
        // further up. An index past the end returns a placeholder instead of throwing.
        val index = skipFrames + 4
        if (index >= stack.size) return "<bottom of call stack>"
        val element = stack[index]
        return "${element.className}.${element.methodName}:${element.lineNumber}"
    }

    private fun getComplementaryColor(color: Int): Int {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(color, hsv)
        // Rotates the hue halfway around the wheel. For example, 300 becomes 480 % 360 = 120.
        // Saturation and value stay the same.
        hsv[0] = (hsv[0] + 180) % 360
        // An alpha of 220 out of 255 keeps the label background mostly opaque.
        return android.graphics.Color.HSVToColor(220, hsv)
    }

    private fun getRandomColor(): Int {
        // Math.random is below 1, so each channel ends up in the range 0..255.
        return android.graphics.Color.rgb(
            (Math.random() * 256).toInt(),
            (Math.random() * 256).toInt(),
            (Math.random() * 256).toInt(),
        )
    }

    private fun hasFillMaxSize(modifier: GlanceModifier): Boolean {
        // Any WidthModifier counts if its width is Fill, Wrap or a fixed Dp. The method returns
        // true only when a qualifying width and a qualifying height are both present.
        val fillWidth = modifier.any {
            it is WidthModifier
                && (it.width == Dimension.Fill || it.width == Dimension.Wrap || it.width is Dimension.Dp)
        }
        val fillHeight = modifier.any {
            it is HeightModifier
                && (it.height == Dimension.Fill || it.height == Dimension.Wrap || it.height is Dimension.Dp)
        }
        return fillWidth && fillHeight
    }

    private fun isDebugLayoutGlanceEnabled(): Boolean {
        return try {
            @SuppressLint("PrivateApi")
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java)
            // get is static, so the receiver is null. Only the exact string "true" enables the
            // debug layout.
            val propertyValue = getMethod.invoke(null, "debug.layout.glance") as String
            propertyValue == "true"
        } catch (e: Exception) {
            // Any reflection failure, such as the class or method being unavailable, leaves
            // debugging off.
            false // Default to false if reflection fails
        }
    }

    @Composable
    fun debugBox(
        modifier: GlanceModifier = GlanceModifier,
        contentAlignment: Alignment = Alignment.TopStart,
        debugText: String? = null,
        debugOnly: Boolean = false,
        content: @Composable () -> Unit
    ) {
        // The property is read on each composition, so changing it takes effect on the next render
        // without a restart.
        val on = isDebugLayoutGlanceEnabled()

        if (on) {
            // For qualifying modifiers, the grid goes on an outer wrapper around the caller's Box.
            // Otherwise, the grid background is added to the caller's own modifier.
            if (hasFillMaxSize(modifier)) {
                fillGrid({
                    Box(modifier, contentAlignment, content)
                    // The label is added after the content, so it follows it as a later child.
                    debugText?.also { addDebugText(it) }
                })
            } else {
                Box(
                    modifier = modifier
                        .background(
                            AndroidResourceImageProvider(R.drawable.grid),
                            colorFilter = ColorFilter.tint(
                                ColorProvider(
                                    Color(
                                        getRandomColor()
                                    ).copy(alpha = 0.5f)
                                )
                            )
                        )
                        .keepColor(true),
                    contentAlignment = contentAlignment,
                    content = {
                        content()
                        debugText?.also { addDebugText(it) }
                    }
                )
            }
        } else {
            // With debugging off, debugOnly skips the Box completely, ignoring modifier and
            // alignment, and emits content directly.
            if (debugOnly)
                return content()

            Box(modifier, contentAlignment, content)
        }
    }

    fun getCallers(length: Int): String {
        val stack = Thread.currentThread().stackTrace
        val callers = StringBuilder()
        // Appends length frames, each followed by a space. For example, length 2 gives "A.m:10
        // B.n:20 ".
        for (i in 0 until length) {
            callers.append(getCaller(stack, i)).append(" ")
        }

        return callers.toString()
    }
}
