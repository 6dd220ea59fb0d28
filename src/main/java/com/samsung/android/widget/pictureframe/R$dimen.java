/*
 * Integer resource ids of the app's dimension resources, one public static int per name; the
 * values are ids to pass to resource lookups, not sizes in pixels.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$dimen {
    public static int complication_no_permission_small_title_margin_end=0x7f070068;

    public static int divider_button_layout_margin_bottom=0x7f0700d3;

    /**
     * The homescreen_ entries split into no_permission and oobe groups, and each group has its own
     * title, icon and margin ids.
     */
    public static int homescreen_empty_description_margin_start=0x7f0700e2;

    public static int homescreen_no_permission_small_icon_margin_start=0x7f0700e6;

    public static int homescreen_no_permission_small_icon_size=0x7f0700e7;

    public static int homescreen_no_permission_small_title_margin_start=0x7f0700e9;

    public static int homescreen_no_permission_small_title_width=0x7f0700ea;

    public static int homescreen_no_permission_title_margin_bottom=0x7f0700ec;

    public static int homescreen_no_permission_title_margin_top=0x7f0700ed;

    public static int homescreen_oobe_description_margin_bottom=0x7f0700f0;

    public static int homescreen_oobe_description_margin_top=0x7f0700f1;

    public static int homescreen_oobe_description_size=0x7f0700f2;

    public static int homescreen_oobe_large_icon_margin_start=0x7f0700f4;

    public static int homescreen_oobe_large_icon_size=0x7f0700f5;

    public static int homescreen_oobe_medium_title_margin_start=0x7f0700fb;

    public static int homescreen_oobe_small_title_margin_start=0x7f0700fe;

    public static int homescreen_oobe_small_title_size=0x7f0700ff;

    public static int homescreen_oobe_title_size=0x7f070101;

    public static int informative_oobe_medium_title_margin_bottom=0x7f070102;

    public static int informative_oobe_medium_title_margin_start=0x7f070103;

    /**
     * The interactive_widget_ stackview height and top margin are separate ids, so changing one
     * resource leaves the other as it is.
     */
    public static int interactive_widget_stackview_height=0x7f07010b;

    public static int interactive_widget_stackview_margin_top=0x7f07010d;

    /**
     * Preview image width and height are separate resources.
     */
    public static int layout_preview_image_height=0x7f070113;

    public static int layout_preview_image_width=0x7f070114;

    public static int open_source_button_margin_bottom=0x7f0703a3;

    /**
     * The sesl_ fading edge ids cover only the top height and an extra bottom height.
     */
    public static int sesl_fading_edge_extra_bottom_height=0x7f0704ad;

    public static int sesl_fading_edge_top_height=0x7f0704b1;

    public static int widget_dialog_margin=0x7f0706e9;

    public static int widget_dialog_width=0x7f0706ea;

    public static int widget_preview_margin_top=0x7f0706ed;

    public static int widget_setting_no_permission_small_title_width=0x7f0706f9;

    public static int widget_setting_oobe_small_title_width=0x7f0706fc;

    public static int widget_setting_preview_max_area_height=0x7f070700;

    /**
     * Recycler view end padding has a plain id and a _tablet id, while start padding has only one.
     */
    public static int widget_setting_recycler_view_padding_end=0x7f070703;

    public static int widget_setting_recycler_view_padding_end_tablet=0x7f070705;

    public static int widget_setting_recycler_view_padding_start=0x7f070706;
}
