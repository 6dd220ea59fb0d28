/*
 * Settings row holding one button that runs a caller-supplied action when tapped, with hover
 * highlighting on that button only.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.samsung.android.widget.pictureframe.R

class OpenSourcePreference(context: Context, attributeSet: AttributeSet?) :
    Preference(context, attributeSet) {

    init {
        layoutResource = R.layout.setting_open_source_licence_preference_view
    }

    /**
     * Read at click time, not at bind time, so a callback set after binding still takes effect.
     */
    private var onButtonClicked: (() -> Unit)? = null

    fun setOnButtonClicked(onButtonClicked: (() -> Unit)?) {
        this.onButtonClicked = onButtonClicked
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val button = holder.findViewById(R.id.opensource_button)
        // The row itself gets no click or hover handler; only the button reacts.
        button.setOnClickListener { onButtonClicked?.invoke() }
        setOnHover(button)
    }

    private fun setOnHover(view: View) {
        view.setOnHoverListener { view1: View, event: MotionEvent ->
            handleOpenSourceHover(
                view1,
                event
            )
        }
    }

    companion object {
        /**
         * Same highlight handling as the other rows, but it returns false so the button's own
         * hover processing still runs.
         */
        fun handleOpenSourceHover(view: View, event: MotionEvent): Boolean {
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
            return false
        }
    }
}
