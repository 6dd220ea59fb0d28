/*
 * Callbacks for the save and discard buttons of ConfirmationDialog.
 */
package com.samsung.android.widget.pictureframe.ui.dialog

interface ConfirmationListener {
    fun onSaveClicked()

    fun onDiscardClicked()
}
