/*
 * Holds the string keys for widget fields in backup and restore data; each key is a var with a
 * private setter, so other code can read it but never reassign it.
 */
package com.samsung.android.widget.pictureframe.backupRestore

object BnRConst {

    object WidgetKey {
        var WIDGET_ID = "WidgetId"
            private set
        var TYPE = "Type"
            private set
        var WIDGET_TYPE = "WidgetType"
            private set
        var BG_SHAPE = "BgShape"
            private set
        var BG_ENABLE = "BgEnable"
            private set
        var SCALE_TYPE = "ScaleType"
            private set
        var BG_COLOR = "BgColor"
            private set
        var BG_ALPHA = "BgAlpha"
            private set
        var DARK_MODE = "DarkMode"
            private set
        var ITEM_COUNT = "ItemCount"
            private set
    }
}
