/*
 * Compares cover items by date taken and file id, and parses semicolon-separated cover records.
 */
package com.samsung.android.widget.pictureframe.database

import com.samsung.android.widget.pictureframe.database.data.CoverRectData

object CoverInfoHelper {

    /**
     * When the dates are equal, the item with the smaller file id counts as newer.
     */
    fun isNewerItem(coverRectMax: CoverRectData, itemInfo: CoverRectData): Boolean {
        return itemInfo.dateTaken > coverRectMax.dateTaken
                || (itemInfo.dateTaken == coverRectMax.dateTaken && itemInfo.fileId < coverRectMax.fileId)
    }

    /**
     * Needs at least twelve fields; a shorter or non-numeric record throws.
     */
    fun parsingData(coverRect: String): CoverRectData {
        val contents = coverRect.split(";").toTypedArray()
        return CoverRectData(contents[1].toLong(), contents[11].toLong(), contents[2].toInt())
    }
}
