/*
 * Operations a host activity exposes for refreshing previews, finish status, permission requests
 * and data-load listener setup.
 */
package com.samsung.android.widget.pictureframe.ui.fragment

interface SettingActivityCallback {
    fun updatePreview(isReloadData: Boolean, isConfigChanged: Boolean)
    fun updateFinisActivityStatus(needFinish: Boolean)
    fun updateBackgroundPreview()
    fun requestPermission()
    fun setDataLoadListenerViewModel()
}
