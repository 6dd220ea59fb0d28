/*
 * Lists the background shapes a template can take. Each shape pairs a drawable resource id with
 * four dimension resource ids, one for each corner radius, so a renderer can look up both the
 * outline and its corner sizes from the constant alone. toString gives a lowercase name for each
 * shape.
 */
package androidx.glance.oneui.template

/**
 * All five fields hold resource ids, not pixel values. The radius parameters default to 0, so a
 * constant that passes only resId has no radius resources.
 */
enum class Shape(
    internal val resId: Int,
    internal val topLeftRadius: Int = 0,
    internal val topRightRadius: Int = 0,
    internal val bottomRightRadius: Int = 0,
    internal val bottomLeftRadius: Int = 0,
) {
    /**
     * Both the drawable id and every radius id are 0 here, so None carries no resource to load.
     */
    None(0),
    LeftLeaf(
        R.drawable.sesl_shape_background_left_leaf,
        R.dimen.sesl_glance_shape_left_leaf_corner_radius_top_left,
        R.dimen.sesl_glance_shape_left_leaf_corner_radius_top_right,
        R.dimen.sesl_glance_shape_left_leaf_corner_radius_bottom_right,
        R.dimen.sesl_glance_shape_left_leaf_corner_radius_bottom_left,
    ),
    RightLeaf(
        R.drawable.sesl_shape_background_right_leaf,
        R.dimen.sesl_glance_shape_right_leaf_corner_radius_top_left,
        R.dimen.sesl_glance_shape_right_leaf_corner_radius_top_right,
        R.dimen.sesl_glance_shape_right_leaf_corner_radius_bottom_right,
        R.dimen.sesl_glance_shape_right_leaf_corner_radius_bottom_left,
    ),
    LeftSpeechBalloon(
        R.drawable.sesl_shape_background_left_speech_balloon,
        R.dimen.sesl_glance_shape_left_speech_balloon_corner_radius_top_left,
        R.dimen.sesl_glance_shape_left_speech_balloon_corner_radius_top_right,
        R.dimen.sesl_glance_shape_left_speech_balloon_corner_radius_bottom_right,
        R.dimen.sesl_glance_shape_left_speech_balloon_corner_radius_bottom_left,
    ),
    RightSpeechBalloon(
        R.drawable.sesl_shape_background_right_speech_balloon,
        R.dimen.sesl_glance_shape_right_speech_balloon_corner_radius_top_left,
        R.dimen.sesl_glance_shape_right_speech_balloon_corner_radius_top_right,
        R.dimen.sesl_glance_shape_right_speech_balloon_corner_radius_bottom_right,
        R.dimen.sesl_glance_shape_right_speech_balloon_corner_radius_bottom_left,
    );

    /**
     * None and any constant not listed fall through to "none". Each leaf and balloon gets its own
     * lowercase name with no separators.
     */
    override fun toString(): String {
        return when (this) {
            LeftLeaf -> "leftleaf"
            RightLeaf -> "rightleaf"
            LeftSpeechBalloon -> "leftspeechballoon"
            RightSpeechBalloon -> "rightspeechballoon"
            else -> "none"
        }
    }
}
