package com.samsung.android.widget.pictureframe.logger

/**
 * This class collects the Screens and Ids for analytics logging.
 */
object AnalyticsId {
    /**
     * This Enum class has all the screen IDs about Picture frame analytics.
     */
    enum class Screen(private val value: String) {
        // Picture Frame screen ID
        PICTURE_FRAME_SINGLE("714"),
        PICTURE_FRAME_SETTING("709"),
        PICTURE_FRAME_SETTING_FIT_TO_WIDGET("710"),
        SCREEN_UNKNOWN("9999");

        /**
         * The numeric ID string is what gets sent, and buildEvent compares it against
         * SCREEN_UNKNOWN.
         */
        override fun toString(): String {
            return value
        }
    }

    /**
     * This Enum class has all the Event IDs about Picture frame analytics.
     */
    enum class Event(private val value: String) {
        // Picture Frame general event ID
        VIEW_IMAGE("7031"),
        SETTINGS("7032"),
        IMAGES_TO_SHOW("7035"),
        NUMBER_OF_IMAGES("7036"),
        NUMBER_OF_ALBUMS("7037"),
        NUMBER_OF_STORIES("7038"),
        DISPLAY_METHOD("7070"),
        CANCEL("7074"),
        SAVE("7075"),
        BACKGROUND_COLOR_WHITE("7076"),
        BACKGROUND_COLOR_BLACK("7077"),
        BACKGROUND_OPACITY_CHANGE("7078"),
        MATCH_PHONE_SETTING("7080");

        override fun toString(): String {
            return value
        }
    }

    /**
     * This object has all the values about Picture frame Detail.
     */
    object Detail {
        // Picture Frame detail value
        private const val TYPE_ALL_STORIES = "All stories"
        private const val TYPE_MULTI_STORY = "Select story"
        private const val TYPE_ALBUM = "Select album"
        private const val TYPE_IMAGE = "Select images"
        private const val CENTER_AND_FILL_FRAME = "Center and fill widget"
        private const val FIT_TO_FRAME = "Fit to widget"
        private const val STRETCH_TO_FILL_FRAME = "Stretch to fill widget"
        val SETTINGS: String = "Settings"

        /**
         * An unmapped scale type yields an empty string rather than an error.
         */
        fun getScaleType(scaleType: Int): String {
            return when (scaleType) {
                0 -> CENTER_AND_FILL_FRAME
                1 -> FIT_TO_FRAME
                2 -> STRETCH_TO_FILL_FRAME
                else -> ""
            }
        }
        /**
         * The keys are not contiguous; 1 and any other unlisted type yield an empty string.
         */
        fun getWidgetType(widgetType: Int): String {
            return when (widgetType) {
                4 -> TYPE_MULTI_STORY
                2 -> TYPE_ALBUM
                3 -> TYPE_IMAGE
                5 -> TYPE_ALL_STORIES
                else -> ""
            }
        }

        /**
         * For bgAlpha 3: bgColor 1 gives "W_4 (3)", bgColor 2 gives "B_4 (33)" (3*10+3), and any
         * other color gives "M_4 (63)" (3*20+3).
         */
        fun getBGColorValue(bgColor: Int, bgAlpha: Int): String {
            return when (bgColor) {
                1 -> {
                    "W_" + (bgAlpha + 1) + " (" + bgAlpha + ")"
                }
                2 -> {
                    "B_" + (bgAlpha + 1) + " (" + (bgAlpha * 10 + bgAlpha) + ")"
                }
                else -> {
                    "M_" + (bgAlpha + 1) + " (" + (bgAlpha * 20 + bgAlpha) + ")"
                }
            }
        }
    }

    /**
     * This Enum class has all the values for preference.
     */
    enum class Status(private val value: String) {
        // Picture Frame status value
        STATUS_IMAGE_TO_SHOW("setting0701"),
        STATUS_DISPLAY_METHOD("setting0702"),
        STATUS_BACKGROUND_COLOR("setting0703"),
        STATUS_TRANSPARENCY("setting0704");

        /**
         * These values are the preference keys registered by registerSettingsPref.
         */
        override fun toString(): String {
            return value
        }
    }
}
