/*
 * Shows a list dialog for picking a widget type and reports the outcome through a
 * WidgetTypeListener. newInstance records whether story entries appear, onCreateDialog builds the
 * list from getMenuList, and a tap sends its position through getSelectedWidgetType to
 * setWidgetType. The Cancel button and a back or outside cancel both report popupCanceled, while
 * onDestroy reports popupDismissed and drops the listener, so popupDismissed follows either path.
 * The listener must be attached with setOnClickListener before the dialog is shown.
 */
package com.samsung.android.widget.pictureframe.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.Log

class WidgetTypeDialog : AppCompatDialogFragment() {
    /**
     * Held only by this instance and cleared in onDestroy, so a fragment the system recreates
     * starts with none and every callback is skipped.
     */
    private var mWidgetTypeListener: WidgetTypeListener? = null
    /**
     * Set by onCreateDialog and consumed by the next onStart, so window sizing runs once per
     * created dialog, not on every start.
     */
    private var isOnCreate = false

    private fun getMenuList(): Array<CharSequence> {
        val menuList = ArrayList<CharSequence>()
        com.samsung.android.widget.pictureframe.util.Log.i(TAG,
            "widgetDialog showStory = $mShowStory"
        )
        if (mShowStory) {
            menuList.add(getString(R.string.add_all_stories))
            menuList.add(getString(R.string.add_specific_story))
        }
        menuList.add(getString(R.string.add_specific_album))
        menuList.add(getString(R.string.add_specific_images))
        return menuList.toTypedArray()
    }

    // Maps a menu position to a widget type; the story entries shift the list when shown
    private fun getSelectedWidgetType(index: Int): Int {
        // Worked example: with stories shown, positions 0 to 3 give 5, 4, 2, 3; without them,
        // positions 0 and 1 give 2, 3. The album and images entries therefore yield the same
        // values in both layouts.
        if (index != 0) {
            if (index != 1) {
                return when (index) {
                    2 -> 2
                    3 -> 3
                    else -> 4
                }
            }
            return if (mShowStory) 4 else 3
        }
        return if (mShowStory) 5 else 2
    }

    private fun onWidgetTypeItemClick(dialog: DialogInterface, index: Int) {
        Log.i(TAG, "selected widget type : $index")
        if (mWidgetTypeListener != null) {
            mWidgetTypeListener!!.setWidgetType(getSelectedWidgetType(index))
        }
        dialog.dismiss()
    }

    private fun onCancelButtonClick(dialog: DialogInterface, which: Int) {
        // A negative-button tap dismisses rather than cancels, so onCancel does not run for it and
        // this is its only popupCanceled report.
        dialog.dismiss()
        if (mWidgetTypeListener != null) {
            mWidgetTypeListener!!.popupCanceled()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (mWidgetTypeListener != null) {
            mWidgetTypeListener!!.popupCanceled()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        this.isOnCreate = true
        return AlertDialog.Builder(
            activity, R.style.DialogChooseImageShow
        )
            .setTitle(R.string.images_to_show)
            .setItems(getMenuList()) { di, i ->
                onWidgetTypeItemClick(
                    di,
                    i
                )
            }
            .setNegativeButton(
                R.string.cancel
            ) { di, i ->
                onCancelButtonClick(
                    di,
                    i
                )
            }
            .create()
    }

    fun setOnClickListener(listener: WidgetTypeListener?): WidgetTypeDialog {
        this.mWidgetTypeListener = listener
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        if (mWidgetTypeListener != null) {
            mWidgetTypeListener!!.popupDismissed()
        }
        this.mWidgetTypeListener = null
    }

    override fun onStart() {
        // After super.onStart the AlertDialog's buttons exist, so the negative button (constant
        // -2) can be tinted; the cast holds because onCreateDialog returns an AlertDialog.
        super.onStart()
        (dialog as AlertDialog).getButton(-2).setTextColor(
            resources.getColor(R.color.cancel_button_color, null)
        )
        if (isOnCreate) {
            isOnCreate = false
            if (resources.getBoolean(R.bool.isWinner)) {
                // Width comes from a dimension resource and height -2 is WRAP_CONTENT; this only
                // happens when the isWinner boolean resource is true.
                dialog?.window?.setLayout(
                    resources.getDimension(
                        R.dimen.widget_dialog_width
                    ).toInt(), -2
                )
                dialog?.window?.attributes?.horizontalMargin = resources.getDimension(R.dimen.widget_dialog_margin)
            }
        }
    }

    companion object {
        private const val TAG = "WidgetTypeDialog"
        /**
         * Kept on the companion and shared by every instance, so the latest newInstance call
         * decides the menu of any dialog built afterward, including one the system recreates.
         */
        private var mShowStory = false

        fun newInstance(showStory: Boolean): WidgetTypeDialog {
            mShowStory = showStory
            return WidgetTypeDialog()
        }
    }
}
