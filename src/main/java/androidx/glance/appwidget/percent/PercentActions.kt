/*
 * Two RemoteViews extensions search the receiver's runtime class for a declared method with an
 * exact name, make it accessible and invoke it with their arguments. Any exception during the
 * lookup or the call is caught and logged as a warning, so the view goes without that setting and
 * no error reaches the caller.
 */
package androidx.glance.appwidget.percent

import android.widget.RemoteViews
import androidx.glance.appwidget.InsertedViewInfo
import androidx.glance.appwidget.TranslationContext
import androidx.glance.oneui.common.GlanceLog
import java.lang.reflect.Method
import kotlin.math.min

@Suppress("detekt:all")
internal fun applyPercentSizeModifiers(
    translationContext: TranslationContext,
    rv: RemoteViews,
    percentRatioSizeModifier: PercentRatioSizeModifier?,
    percentWidthModifier: PercentWidthModifier?,
    percentHeightModifier: PercentHeightModifier?,
    viewDef: InsertedViewInfo
) {
    val viewId = viewDef.mainViewId
}


@Suppress("BanUncheckedReflection")
fun RemoteViews.setAutoSizeTextTypeUniformWithConfiguration(
    viewId: Int,
    autoSizeMinTextSize: Int,
    autoSizeMaxTextSize: Int,
    autoSizeStepGranularity: Int,
    unit: Int
) {
    try {

        // first throws NoSuchElementException when no method has this name, and the catch below
        // handles it. isAccessible is set on each method checked up to the match.
        this.javaClass.declaredMethods.first { it: Method ->
            it.isAccessible = true
            it.name == "hidden_semSetAutoSizeTextTypeUniformWithConfiguration"
        }.apply {
            this.invoke(
                this@setAutoSizeTextTypeUniformWithConfiguration,
                viewId,
                autoSizeMinTextSize,
                autoSizeMaxTextSize,
                autoSizeStepGranularity,
                unit
            )
        }

    } catch (e: Exception) {
        GlanceLog.w(
            "GWT:PercentSizeAction",
            "hidden_semSetAutoSizeTextTypeUniformWithConfiguration isn't supported. / $e"
        )
    }
}

@Suppress("BanUncheckedReflection")
fun RemoteViews.setViewTextPercent(
    viewId: Int,
    heightPercent: Float,
    widthPercent: Float,
    text: String,
    minSize: Float,
    maxSize: Float
) {
    try {

        this.javaClass.declaredMethods.first { it: Method ->
            it.isAccessible = true
            it.name == "hidden_semSetTextPercentSize"
        }.apply {
            // Arguments go out as height, width, min, capped max, then text, not in parameter
            // order. A maxSize of 72f is sent as 50f, while 30f is sent unchanged.
            this.invoke(this@setViewTextPercent, viewId, heightPercent, widthPercent, minSize, min(50f, maxSize), text)
        }
    } catch (e: Exception) {
        GlanceLog.w("GWT:PercentSizeAction", "hidden_semSetTextPercentSize isn't supported. / $e")
    }
}
