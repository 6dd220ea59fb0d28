/*
 * Callbacks a host implements to receive the widget type dialog's choice and closing.
 */
package com.samsung.android.widget.pictureframe.ui.dialog

interface WidgetTypeListener {
    fun setWidgetType(widgetType: Int)
    fun popupCanceled()
    fun popupDismissed()
}
