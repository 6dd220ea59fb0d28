/*
 * Ids of plurals resources, whose text form is chosen by a quantity.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$plurals {
    public static int albums_added=0x7f100000;

    public static int images_added=0x7f100001;

    public static int stories_added=0x7f100004;
}
