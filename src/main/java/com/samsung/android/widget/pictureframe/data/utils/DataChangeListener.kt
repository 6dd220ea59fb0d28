/*
 * Callback that ChangeNotifier runs on its background looper after a debounced change.
 */
package com.samsung.android.widget.pictureframe.data.utils

interface DataChangeListener {
    fun onDataChange()
}
