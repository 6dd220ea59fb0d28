/*
 * Resource id of the app's single menu resource, floating_menu.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$menu {
    public static int floating_menu=0x7f0e0000;
}
