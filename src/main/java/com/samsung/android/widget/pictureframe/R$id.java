/*
 * Integer ids for views and other id resources, one public static int per name.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$id {
    /**
     * These fields are not final, so they are not constant expressions and cannot be used as case
     * labels in a switch; compare them with if and == instead.
     */
    public static int action_cancel=0x7f090040;

    public static int action_save=0x7f09004a;

    public static int album_title_0=0x7f09004f;

    public static int appbar=0x7f090061;

    public static int background_img_0=0x7f09006a;

    public static int background_recoil_0=0x7f09006f;

    public static int blur=0x7f09007c;

    /**
     * action_cancel and action_save are distinct ids from btn_cancel and btn_save, so a lookup
     * with one pair never finds a view that carries the other.
     */
    public static int btn_cancel=0x7f090087;

    public static int btn_save=0x7f090088;

    /**
     * card0 through card4 are five separate fields, and card_dummy is kept apart from them.
     */
    public static int card0=0x7f09008e;

    public static int card1=0x7f09008f;

    public static int card2=0x7f090090;

    public static int card3=0x7f090091;

    public static int card4=0x7f090092;

    public static int card_dummy=0x7f090098;

    public static int content=0x7f090117;

    public static int cover_empty_view_margin_top=0x7f090127;

    /**
     * cover_margin_bottom and cover_margin_top each have a _B6 variant with its own id.
     */
    public static int cover_margin_bottom=0x7f090128;

    public static int cover_margin_bottom_B6=0x7f090129;

    public static int cover_margin_top=0x7f09012a;

    public static int cover_margin_top_B6=0x7f09012b;

    public static int cover_screen_empty_description_layout=0x7f09012c;

    public static int cover_screen_widget_empty=0x7f09012f;

    public static int cutout_margin_border=0x7f090135;

    public static int cutout_margin_header=0x7f090137;

    public static int cutout_margin_header_right=0x7f090138;

    public static int divider_button_layout=0x7f090150;

    public static int fake_view=0x7f090173;

    public static int foldable_bottom_rounded=0x7f09018b;

    /**
     * Ids ending in _0, such as album_title_0, background_img_0, ic_checked_0 and
     * shape_item_layout_0, are single fields; no _1 or later forms are declared here.
     */
    public static int ic_checked_0=0x7f0901a3;

    public static int imageView=0x7f0901af;

    public static int main_setting=0x7f0901d3;

    /**
     * statusBarScrim, navigationBarScrim, scrimLeft and scrimRight are four separate scrim ids.
     */
    public static int navigationBarScrim=0x7f09021a;

    public static int open_source_web_view=0x7f090245;

    public static int opensource_button=0x7f090246;

    public static int photo_frame_dummy=0x7f090256;

    public static int photo_frame_flipper=0x7f090257;

    public static int photo_frame_flipper_item_0=0x7f090258;

    public static int picture_frame_default_widget=0x7f09025c;

    public static int preview_bg_compose=0x7f090267;

    public static int preview_compose=0x7f090268;

    public static int preview_layout=0x7f090269;

    public static int preview_layout_container=0x7f09026a;

    public static int prfs_frag=0x7f09026d;

    public static int request_permission_rationale_image=0x7f09027c;

    public static int request_permission_rationale_text=0x7f09027e;

    public static int request_permission_rationale_title=0x7f09027f;

    public static int scrimLeft=0x7f090295;

    public static int scrimRight=0x7f090296;

    public static int seek_bar_opacity=0x7f0902a9;

    public static int setting_opacity_icon_overlay=0x7f0902c4;

    public static int shape_item_layout_0=0x7f0902c5;

    public static int spinner=0x7f0902e2;

    public static int statusBarScrim=0x7f0902fa;

    public static int story_title=0x7f0902fe;

    public static int switch_view=0x7f090311;

    public static int toolbar=0x7f090343;

    public static int widget_setting_toolbar_title=0x7f09036d;

    public static int widget_title=0x7f09036e;
}
