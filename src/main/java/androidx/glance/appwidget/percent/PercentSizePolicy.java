/*
 * Models the size policies All, Width and Height as the ints 0, 1 and 2, passed through identity
 * functions and read through companion getters.
 */
package androidx.glance.appwidget.percent;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PercentSizePolicy {
    public static final Companion Companion = new Companion(null);
    private static final int All = constructor_impl(0);
    private static final int Width = constructor_impl(1);
    private static final int Height = constructor_impl(2);

    public static int constructor_impl(int v) {
        return v;
    }

    /**
     * Compares two policy values by plain int equality, so any two ints can be compared, not only
     * the three defined values.
     */
    public static final boolean equals_impl0(int i, int p1) {
        return i == p1;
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

        public final int getAll_3SpTkPA() {
            return PercentSizePolicy.All;
        }

        public final int getWidth_3SpTkPA() {
            return PercentSizePolicy.Width;
        }

        public final int getHeight_3SpTkPA() {
            return PercentSizePolicy.Height;
        }
    }
}
