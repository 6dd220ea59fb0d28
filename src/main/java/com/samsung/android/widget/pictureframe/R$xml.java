/*
 * Resource id of the widget preference fragment XML resource.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$xml {
    public static int widget_preference_fragment=0x7f15000f;
}
