/*
 * Integer resource ids of the app's color resources, one field per name; each value identifies a
 * color resource and is not itself a color value.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$color {
    public static int background_widget_setting=0x7f06000d;

    public static int black_30=0x7f060123;

    public static int cancel_button_color=0x7f060127;

    public static int color_empty_background_blur=0x7f060131;

    public static int color_selected_preference=0x7f060134;

    public static int color_title_oobe_black=0x7f060135;

    public static int color_title_oobe_white=0x7f060136;

    public static int empty_text_view_color=0x7f06016d;

    public static int frame_background_black_color=0x7f060172;

    public static int frame_background_white_color=0x7f060173;

    public static int homescreen_no_permission_title=0x7f06019e;

    public static int setting_bg_shape_color_no_selected=0x7f060652;

    public static int setting_bg_shape_color_selected=0x7f060653;

    public static int story_layout_title_text_color=0x7f06065f;

    public static int story_layout_title_text_color_dark=0x7f060660;

    public static int transparent_color=0x7f060667;

    public static int white_70=0x7f06066d;

    /**
     * The widget glance background has one id per theme, dark and white; the choice between them
     * is left to the caller, since nothing here makes it.
     */
    public static int widget_glance_common_background_color_dark_theme=0x7f06066f;

    public static int widget_glance_common_background_color_white_theme=0x7f060670;
}
