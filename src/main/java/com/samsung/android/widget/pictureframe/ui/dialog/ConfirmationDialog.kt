/*
 * Builds a three-button alert that asks whether to save or discard changes. Save and discard tell
 * the optional listener, then dismiss the dialog and finish the activity, while cancel only
 * dismisses. The listener field is read when a button is clicked, so setOnClickListener may be
 * called before or after build.
 */
package com.samsung.android.widget.pictureframe.ui.dialog

import android.app.Activity
import android.app.Dialog

import androidx.appcompat.app.AlertDialog

import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.Log

class ConfirmationDialog {
    private var mOnConfirmListener: ConfirmationListener? = null

    fun build(activity: Activity): Dialog {
        return AlertDialog.Builder(activity, R.style.DialogSetting)
            .setTitle(null)
            .setMessage(R.string.save_or_discard_change)
            .setPositiveButton(R.string.save) { di, _ ->
                Log.i("ConfirmationDialog", "confirm save clicked")
                // With no listener set, the dialog still dismisses and the activity still
                // finishes.
                mOnConfirmListener?.onSaveClicked()

                di.dismiss()
                activity.finish()
            }
            .setNegativeButton(R.string.discard) { di, _ ->
                mOnConfirmListener?.onDiscardClicked()

                di.dismiss()
                activity.finish()
            }
            .setNeutralButton(R.string.cancel) { di, _ ->
                di.dismiss()
            }
            .create()
    }

    /**
     * Returns this so it can be chained after newInstance().
     */
    fun setOnClickListener(listener: ConfirmationListener?): ConfirmationDialog {
        mOnConfirmListener = listener
        return this
    }

    companion object {
        fun newInstance(): ConfirmationDialog {
            return ConfirmationDialog()
        }
    }
}
