/*
 * Resource ids of two boolean resources, not the boolean values themselves.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$bool {
    public static int isTablet=0x7f050005;

    public static int isWinner=0x7f050006;
}
