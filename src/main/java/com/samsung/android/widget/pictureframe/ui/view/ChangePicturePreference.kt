/*
 * Settings row with a fixed layout whose only added behavior is hover highlighting on the whole
 * row; clicks are left to the base Preference.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.samsung.android.widget.pictureframe.R

class ChangePicturePreference(context: Context, attributeSet: AttributeSet?) :
    Preference(context, attributeSet) {

    init {
        layoutResource = R.layout.setting_change_picture_preference_view
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Reattached on every bind, so a recycled row view always gets this handler.
        setOnHover(holder.itemView)
    }

    private fun setOnHover(view: View) {
        view.setOnHoverListener { view1: View, event: MotionEvent ->
            handleChangePictureHover(
                view1,
                event
            )
        }
    }

    companion object {
        /**
         * On enter, moves the background ripple hotspot to the pointer and sets the hovered state;
         * on exit, clears the state. Returning true consumes the event.
         */
        fun handleChangePictureHover(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_HOVER_ENTER -> {
                    view.background.setHotspot(event.x, event.y)
                    view.background.state =
                        intArrayOf(android.R.attr.state_hovered)
                }
                MotionEvent.ACTION_HOVER_EXIT -> {
                    view.background.state = intArrayOf()
                }
            }
            return true
        }
    }
}
