/*
 * Integer resource ids of the app's array resources, one field per array.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$array {
    public static int background_color_array_phone=0x7f030000;

    public static int background_color_array_tablet=0x7f030001;

    public static int scale_type_array=0x7f030004;
}
