/*
 * Resource ids of two style resources, DialogChooseImageShow and DialogSetting.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$style {
    public static int DialogChooseImageShow=0x7f1301b2;

    public static int DialogSetting=0x7f1301b3;
}
