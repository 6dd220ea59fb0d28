/*
 * Integer resource ids of the app's drawables, one public static int per name.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$drawable {
    public static int empty_image=0x7f080076;

    public static int ic_gallery_circle=0x7f0800a6;

    public static int oobe_2x1_picker_rec=0x7f0800fd;

    /**
     * Only the 2x1, 4x2 and 4x3 start drawables have a _mirror id, and picker ids exist only for
     * 2x1, 2x2 and 4x2.
     */
    public static int oobe_2x1_start_rec=0x7f0800fe;

    public static int oobe_2x1_start_rec_mirror=0x7f0800ff;

    public static int oobe_2x2_picker_rec=0x7f080100;

    public static int oobe_2x2_start_rec=0x7f080101;

    public static int oobe_4x2_picker_rec=0x7f080102;

    public static int oobe_4x2_start_rec=0x7f080103;

    public static int oobe_4x2_start_rec_mirror=0x7f080104;

    public static int oobe_4x3_start_rec=0x7f080105;

    public static int oobe_4x3_start_rec_mirror=0x7f080106;

    public static int thumbnail_image_error=0x7f0802a5;

    public static int widget_inner_line=0x7f0802ad;

    /**
     * The three widget_shape_irre ids, empty, masking and trans, all carry the _0 suffix.
     */
    public static int widget_shape_irre_empty_0=0x7f0802b5;

    public static int widget_shape_irre_masking_0=0x7f0802ba;

    public static int widget_shape_irre_trans_0=0x7f0802bf;
}
