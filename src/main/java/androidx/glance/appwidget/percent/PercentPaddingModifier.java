/*
 * Immutable modifier element holding four padding values and an int size policy, which are read
 * back through plain getters. The public masked constructor fills in defaults (zero for each side
 * and the All policy) and forwards to the private constructor that sets the fields. The
 * marker-only public constructor forwards there as well.
 */
package androidx.glance.appwidget.percent;

import androidx.glance.GlanceModifier;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PercentPaddingModifier implements GlanceModifier.Element {
    private final float bottom;
    private final float end;
    /**
     * Holds a PercentSizePolicy int value; 0 is All.
     */
    private final int percentPolicy;
    private final float start;
    private final float top;

    public PercentPaddingModifier(float start, float top, float end, float bottom, int percentPolicy, DefaultConstructorMarker marker) {
        this(start, top, end, bottom, percentPolicy);
    }

    /**
     * Mask bits 1, 2, 4 and 8 zero start, top, end and bottom, and bit 16 replaces percentPolicy
     * with All; for example, mask 16 keeps the sides as given.
     */
    public PercentPaddingModifier(float start, float top, float end, float bottom, int percentPolicy, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : start, (mask & 2) != 0 ? 0.0f : top, (mask & 4) != 0 ? 0.0f : end, (mask & 8) != 0 ? 0.0f : bottom, (mask & 16) != 0 ? PercentSizePolicy.Companion.getAll_3SpTkPA() : percentPolicy, null);
    }

    private PercentPaddingModifier(float start, float top, float end, float bottom, int percentPolicy) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
        this.percentPolicy = percentPolicy;
    }

    public final float getStart() {
        return this.start;
    }

    public final float getTop() {
        return this.top;
    }

    public final float getEnd() {
        return this.end;
    }

    public final float getBottom() {
        return this.bottom;
    }

    public final int getPercentPolicy_3SpTkPA() {
        return this.percentPolicy;
    }
}
