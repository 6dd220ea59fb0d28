/*
 * Builds a padding modifier from a percentage for each side, with each side optionally capped by a
 * maximum in dp. Omitted arguments are filled in from the $default bit mask first. The
 * preview-mode composition local then picks one of two paths. In preview mode the raw percentages
 * are kept in a PercentPaddingModifier. Otherwise each side is converted to dp against width or
 * height, clamped by its cap and applied as ordinary padding. All of this runs inside a
 * replaceable composer group, with optional trace events around it.
 */
package androidx.glance.appwidget.percent;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.unit.Dp;
import androidx.glance.CompositionLocalsKt;
import androidx.glance.GlanceModifier;
import androidx.glance.layout.PaddingKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class PaddingModifiersKt {
    public static final GlanceModifier padding_s2pLCVw(GlanceModifier $this$padding, float start, float top, float end, float bottom, float startMax, float topMax, float endMax, float bottomMax, Composer $composer, int $changed, int $default) {
        float start2;
        GlanceModifier glanceModifier;
        float top2;
        float end2;
        float bottom2;
        float startMax2;
        float endMax2;
        float topMax2;
        float bottomMax2;
        Intrinsics.checkNotNullParameter($this$padding, "$this$padding");
        // This group must be closed by endReplaceableGroup before returning; the single exit path
        // below closes it after ending any trace.
        $composer.startReplaceableGroup(-1460210721);
        // Each set bit in $default marks an omitted argument: bits 1, 2, 4 and 8 reset start, top,
        // end and bottom to zero percent.
        if (($default & 1) != 0) {
            start = 0.0f;
        }
        if (($default & 2) != 0) {
            top = 0.0f;
        }
        if (($default & 4) != 0) {
            end = 0.0f;
        }
        if (($default & 8) != 0) {
            bottom = 0.0f;
        }
        // Bits 16 to 128 raise the matching cap to Float.MAX_VALUE, so Math.min below leaves any
        // finite converted value for that side unchanged.
        if (($default & 16) != 0) {
            start2 = start;
            startMax2 = Dp.constructor_impl(Float.MAX_VALUE);
        } else {
            start2 = start;
            startMax2 = startMax;
        }
        if (($default & 32) != 0) {
            top2 = top;
            topMax2 = Dp.constructor_impl(Float.MAX_VALUE);
        } else {
            top2 = top;
            topMax2 = topMax;
        }
        if (($default & 64) != 0) {
            end2 = end;
            endMax2 = Dp.constructor_impl(Float.MAX_VALUE);
        } else {
            end2 = end;
            endMax2 = endMax;
        }
        float bottom3 = bottom;
        if (($default & 128) != 0) {
            bottom2 = bottom3;
            bottomMax2 = Dp.constructor_impl(Float.MAX_VALUE);
        } else {
            bottom2 = bottom3;
            bottomMax2 = bottomMax;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1460210721, $changed, -1, "androidx.glance.appwidget.percent.padding (PaddingModifiers.kt:20)");
        }
        // In preview mode the percentages are stored unconverted and the four caps are ignored;
        // mask 16 gives the modifier the All size policy.
        if (((Boolean) $composer.consume(CompositionLocalsKt.getLocalRealDataPreviewMode())).booleanValue()) {
            glanceModifier = $this$padding.then(new PercentPaddingModifier(start2, top2, end2, bottom2, 0, 16, null));
        } else {
            // Start and end are converted against width, and top and bottom against height. Each
            // result is then capped by its max: a side that converts to 30 dp with a 20 dp cap
            // gets 20 dp. Each conversion receives its own parameter's bits from $changed, shifted
            // and masked with 14.
            glanceModifier = PaddingKt.padding_qDBjuR0($this$padding, Dp.constructor_impl(Math.min(SizeModifiersKt.percentToDpByWidth(start2, $composer, 14 & ($changed >> 3)), startMax2)), Dp.constructor_impl(Math.min(SizeModifiersKt.percentToDpByHeight(top2, $composer, 14 & ($changed >> 6)), topMax2)), Dp.constructor_impl(Math.min(SizeModifiersKt.percentToDpByWidth(end2, $composer, 14 & ($changed >> 9)), endMax2)), Dp.constructor_impl(Math.min(SizeModifiersKt.percentToDpByHeight(bottom2, $composer, 14 & ($changed >> 12)), bottomMax2)));
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceableGroup();
        return glanceModifier;
    }
}
