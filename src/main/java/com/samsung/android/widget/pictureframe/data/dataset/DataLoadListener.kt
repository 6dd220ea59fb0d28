/*
 * Callback contract reporting a finished load with its album count, plus a temporary-data value.
 */
package com.samsung.android.widget.pictureframe.data.dataset

interface DataLoadListener {
    val tempData: Any?
    fun onDataLoaded(albumsCount: Int)
}
