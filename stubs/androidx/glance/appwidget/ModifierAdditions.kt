// Stand-in for the GlanceModifier members a device vendor's Glance adds to
// androidx.glance.appwidget (margin, alpha, keepColor, backgroundTint, shapeBackground, tag,
// animation), which upstream Glance 1.1.1 lacks and no registry serves. Where upstream has the
// same effect they hand on to it: a margin is upstream's padding, a shape background is upstream's
// image background tinted with a colour filter. The others have no counterpart in upstream's
// RemoteViews translator; they are kept in the modifier chain as elements that its translator
// passes over ("Unknown modifier ..., nothing done").
package androidx.glance.appwidget

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.background
import androidx.glance.layout.padding
import androidx.glance.unit.ColorProvider

/** Space around the element, given as dimension resources. */
fun GlanceModifier.margin(
    @DimenRes start: Int = 0,
    @DimenRes top: Int = 0,
    @DimenRes end: Int = 0,
    @DimenRes bottom: Int = 0,
): GlanceModifier = padding(start = start, top = top, end = end, bottom = bottom)

/** Space around the element. */
fun GlanceModifier.margin(
    start: Dp = 0.dp,
    top: Dp = 0.dp,
    end: Dp = 0.dp,
    bottom: Dp = 0.dp,
): GlanceModifier = padding(start = start, top = top, end = end, bottom = bottom)

/** The element's background drawable, tinted with [tint] when one is given. */
fun GlanceModifier.shapeBackground(@DrawableRes resId: Int, tint: ColorProvider? = null): GlanceModifier =
    background(ImageProvider(resId), colorFilter = tint?.let { ColorFilter.tint(it) })

/** A tint over the background set before; null means none, which leaves the background as it is. */
fun GlanceModifier.backgroundTint(tint: ColorProvider?): GlanceModifier =
    if (tint == null) this else then(BackgroundTintModifier(tint))

/** The element's opacity, from 0 (transparent) to 1. */
fun GlanceModifier.alpha(alpha: Float): GlanceModifier = then(AlphaModifier(alpha))

/** Whether the element keeps its own colours whatever the host's theme. */
fun GlanceModifier.keepColor(keepColor: Boolean): GlanceModifier = then(KeepColorModifier(keepColor))

/** A view tag (key, value) on the element's view. */
fun GlanceModifier.tag(key: Int, value: String?): GlanceModifier = then(TagModifier(key, value))

/** An animation the host runs on the element's view. */
fun GlanceModifier.animation(animation: RemoteAnimation): GlanceModifier = then(AnimationModifier(animation))

internal data class BackgroundTintModifier(val tint: ColorProvider) : GlanceModifier.Element

internal data class AlphaModifier(val alpha: Float) : GlanceModifier.Element

internal data class KeepColorModifier(val keepColor: Boolean) : GlanceModifier.Element

internal data class TagModifier(val key: Int, val value: String?) : GlanceModifier.Element

internal data class AnimationModifier(val animation: RemoteAnimation) : GlanceModifier.Element
