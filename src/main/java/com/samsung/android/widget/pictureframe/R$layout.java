/*
 * Integer resource ids of the app's layout files, one public static int per layout name.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$layout {
    public static int appwidget_main=0x7f0c0008;

    /**
     * Each cover_screen_widget layout, the empty one and the 1x to 4x sizes, has a _rotate twin
     * with a separate id, so code must choose the rotated id itself.
     */
    public static int cover_screen_widget_empty=0x7f0c012d;

    public static int cover_screen_widget_empty_rotate=0x7f0c012e;

    public static int cover_screen_widget_layout_1x=0x7f0c012f;

    public static int cover_screen_widget_layout_1x_rotate=0x7f0c0130;

    public static int cover_screen_widget_layout_2x=0x7f0c0131;

    public static int cover_screen_widget_layout_2x_rotate=0x7f0c0132;

    public static int cover_screen_widget_layout_3x=0x7f0c0133;

    public static int cover_screen_widget_layout_3x_rotate=0x7f0c0134;

    public static int cover_screen_widget_layout_4x=0x7f0c0135;

    public static int cover_screen_widget_layout_4x_rotate=0x7f0c0136;

    /**
     * interactive_widget_activity, interactive_widget_card_image_layout and open_source_licence
     * are the three layouts that DataBinderMapperImpl turns into binding classes.
     * interactive_widget_activity resolves to this same id whether its tag is the portrait one or
     * the landscape one.
     */
    public static int interactive_widget_activity=0x7f0c037a;

    public static int interactive_widget_card_image_layout=0x7f0c037b;

    public static int open_source_licence=0x7f0c03b6;

    /**
     * The photo_frame_flipper_item entries are five alternative item layouts: one playful shape
     * and four single variants.
     */
    public static int photo_frame_flipper_item_playful_shape=0x7f0c03b7;

    public static int photo_frame_flipper_item_single=0x7f0c03b8;

    public static int photo_frame_flipper_item_single_cardview=0x7f0c03b9;

    public static int photo_frame_flipper_item_single_center_cardview=0x7f0c03ba;

    public static int photo_frame_flipper_item_single_stretched_cardview=0x7f0c03bb;

    public static int pref_space=0x7f0c03bc;

    public static int request_permission_rationale_popup=0x7f0c0420;

    /**
     * setting_activity_widget has _fold and _tablet variants, each with its own id.
     */
    public static int setting_activity_widget=0x7f0c064e;

    public static int setting_activity_widget_fold=0x7f0c064f;

    public static int setting_activity_widget_tablet=0x7f0c0650;

    public static int setting_background_color_preference=0x7f0c0651;

    public static int setting_background_shape_preference_view=0x7f0c0652;

    public static int setting_background_switch_preference=0x7f0c0653;

    public static int setting_change_picture_preference_view=0x7f0c0654;

    public static int setting_image_position_preference_view=0x7f0c0656;

    public static int setting_open_source_licence_preference_view=0x7f0c0657;

    public static int setting_preference_background_seekbar=0x7f0c0658;

    public static int smart_story_frame_flipper_item=0x7f0c0665;

    public static int suggested_story_frame=0x7f0c0666;

    public static int widget_simple_spinner_dropdown_item=0x7f0c066c;
}
