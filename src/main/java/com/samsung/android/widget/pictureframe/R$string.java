/*
 * Integer ids of the app's string resources, one public static int per name; passing an id to a
 * resource lookup yields the text for the current locale.
 */
package com.samsung.android.widget.pictureframe;

public abstract class R$string {
    /**
     * Counted messages such as albums added live in R$plurals, not here; these add_ strings are
     * plain ids with no quantity form.
     */
    public static int add_all_stories=0x7f12001c;

    public static int add_specific_album=0x7f12001d;

    public static int add_specific_images=0x7f12001e;

    public static int add_specific_story=0x7f12001f;

    public static int animated_gif=0x7f120022;

    public static int app_name=0x7f120024;

    public static int ar_doodle=0x7f120027;

    public static int ar_emoji=0x7f120028;

    public static int ar_emoji_camera=0x7f120029;

    public static int cancel=0x7f120038;

    public static int clipped_images=0x7f12003e;

    public static int dcim_name=0x7f120046;

    public static int deco_pic=0x7f120047;

    public static int discard=0x7f12004b;

    public static int download=0x7f12004d;

    public static int downloads=0x7f12004e;

    public static int enable_gallery=0x7f120055;

    /**
     * frame_background_color_dark and _light sit beside two match-setting strings, one for phone
     * and one for tablet, which parallel the phone and tablet color arrays in R$array.
     */
    public static int frame_background_color_dark=0x7f120060;

    public static int frame_background_color_light=0x7f120061;

    public static int frame_background_match_phone_setting=0x7f120063;

    public static int frame_background_match_tablet_setting=0x7f120064;

    public static int get_started=0x7f120068;

    public static int gifs=0x7f120069;

    public static int image_not_found=0x7f12006f;

    public static int images_to_show=0x7f120070;

    public static int live_messages=0x7f120074;

    public static int my_emoji=0x7f1200df;

    public static int oobe_description=0x7f1200e7;

    public static int open_source_licence=0x7f1200e8;

    public static int permission_needed=0x7f1200ef;

    public static int permissions_request_settings_popup_title_text=0x7f1200f1;

    public static int recently_added=0x7f1200f7;

    public static int sa_collage=0x7f1200fa;

    public static int save=0x7f1200fb;

    public static int save_or_discard_change=0x7f1200fc;

    /**
     * scale_type_default, scale_type_one and scale_type_second are three separate ids, and R$array
     * has a scale_type_array id beside them.
     */
    public static int scale_type_default=0x7f1200fe;

    public static int scale_type_one=0x7f1200ff;

    public static int scale_type_second=0x7f120100;

    public static int screen_recordings=0x7f120101;

    public static int screenrecorder=0x7f120102;

    public static int screenshot=0x7f120103;

    public static int settings=0x7f120140;

    public static int smart_album_favorites=0x7f120145;

    public static int start=0x7f120147;

    public static int stories=0x7f120149;

    /**
     * Each story_category has a singular and a plural id, for example story_category_trip and
     * story_category_trips, so callers pick the form by choosing the id rather than by a quantity.
     */
    public static int story_category_collection=0x7f12014a;

    public static int story_category_collections=0x7f12014b;

    public static int story_category_my_stories=0x7f12014c;

    public static int story_category_my_story=0x7f12014d;

    public static int story_category_people=0x7f12014e;

    public static int story_category_person=0x7f12014f;

    public static int story_category_pet=0x7f120150;

    public static int story_category_pets=0x7f120151;

    public static int story_category_special_day=0x7f120152;

    public static int story_category_special_days=0x7f120153;

    public static int story_category_trip=0x7f120154;

    public static int story_category_trips=0x7f120155;

    public static int super_slow_clips=0x7f12015a;

    /**
     * talkback_selected and talkback_not_selected are a pair of ids for the two selection states.
     */
    public static int talkback_not_selected=0x7f12015d;

    public static int talkback_selected=0x7f12015e;

    /**
     * The tap_to_ ids are distinct strings: add images, allow, allow permission, enable and view.
     */
    public static int tap_to_add_images=0x7f12015f;

    public static int tap_to_allow=0x7f120160;

    public static int tap_to_allow_permission=0x7f120161;

    public static int tap_to_enable=0x7f120162;

    public static int tap_to_view=0x7f120164;

    public static int video_captures=0x7f120168;

    public static int video_editor=0x7f120169;

    public static int vision_intelligence_title=0x7f12016a;

    public static int widget_setting_background_shape_n=0x7f12016b;

    public static int widget_settings=0x7f12016c;
}
