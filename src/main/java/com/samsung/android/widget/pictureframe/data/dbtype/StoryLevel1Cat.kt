/*
 * Enumerates top-level story categories as bare constants; declaration order fixes each ordinal.
 */
package com.samsung.android.widget.pictureframe.data.dbtype

enum class StoryLevel1Cat {
    NONE,
    TIME,
    PET,
    PEOPLE,
    COLLECTION,
    TRANSITORY,
    SPECIAL,
    FAVORITE,
    TRIP,
    SPECIAL_SODA,
    MOMENTS,
    ONDEMAND,
    PDE,
    PERIODIC,
    RECAP,
    SPECIAL_TODAY
}
