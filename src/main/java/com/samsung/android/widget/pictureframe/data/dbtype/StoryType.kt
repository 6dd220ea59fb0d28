package com.samsung.android.widget.pictureframe.data.dbtype

/**
 * Story types as the story tables store them (S.type, story_type). Queries keep types below 100.
 */
enum class StoryType(val value: Int) {
    NONE(0),
    MY_STORY(1),
    PEOPLE(2),
    PET(3),
    COLLECTION(4),
    SPECIAL_DAY(5),
    TRIP(6),
    TRIP_V7(7);

    companion object {
        /**
         * Unknown values give NONE.
         */
        fun getTypeByValue(value: Int): StoryType {
            return entries.firstOrNull { it.value == value } ?: NONE
        }
    }
}
