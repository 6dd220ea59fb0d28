/*
 * Represents percentage parameter kinds as plain ints passed through identity functions: width is
 * 8 and height is 9, and only the height value is exposed through the companion.
 */
package androidx.glance.appwidget.percent;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PercentParamType {
    public static final Companion Companion = new Companion(null);
    private static final int LAYOUT_WIDTH = constructor_impl(8);
    private static final int LAYOUT_HEIGHT = constructor_impl(9);

    /**
     * Identity mapping with no range check, so any int is accepted.
     */
    public static int constructor_impl(int v) {
        return v;
    }

    public static final int toInt_impl(int v) {
        return v;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final int getLAYOUT_HEIGHT_lhCYxaY() {
            return PercentParamType.LAYOUT_HEIGHT;
        }
    }
}
