/*
 * Reuses ConfigurationActivity as it is, only reporting 5 from getType.
 */
package com.samsung.android.widget.pictureframe.activity

class InformativeConfigActivity : ConfigurationActivity() {
    override fun getType(): Int {
        return 5
    }
}
