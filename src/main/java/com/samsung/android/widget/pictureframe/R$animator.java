/*
 * Integer resource ids of the app's animator resources, one public static int per name; the slide
 * ids cover in and out for both left and right.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$animator {
    public static int glance_fade_in=0x7f02000a;

    public static int glance_fade_out=0x7f02000b;

    public static int slide_in_left=0x7f020031;

    public static int slide_in_right=0x7f020032;

    public static int slide_out_left=0x7f020033;

    public static int slide_out_right=0x7f020034;

    public static int widget_fade_in=0x7f020035;

    public static int widget_fade_out=0x7f020036;
}
