/*
 * Settings row whose switch mirrors the boolean value, which starts true. setEnable changes the
 * value from code and rebinds. A user toggle, on the switch or anywhere on the row, goes through
 * onCheckedChanged, which updates value, runs onToggleChanged and rebinds.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.samsung.android.widget.pictureframe.R

class BackgroundSwitchPreference(mContext: Context, attrs: AttributeSet?) :
    Preference(mContext, attrs), CompoundButton.OnCheckedChangeListener {

    private var switchView: SwitchCompat? = null
    private var row: View? = null
    private var value = false

    private var onToggleChanged: ((Boolean) -> Unit)? = null

    init {
        layoutResource = R.layout.setting_background_switch_preference
        value = true
    }

    /**
     * Sets the checked value, not the enabled state, and never runs onToggleChanged; an unchanged
     * value returns early to skip a rebind.
     */
    fun setEnable(enabled: Boolean) {
        if (value == enabled) return
        value = enabled
        notifyChanged()
    }

    fun setOnToggleChanged(onToggleChanged: ((Boolean) -> Unit)?) {
        this.onToggleChanged = onToggleChanged
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Returns early when nothing changed, so the callback fires once per real toggle.
        if (value == isChecked) return
        value = isChecked
        onToggleChanged?.invoke(isChecked)
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        if (switchView == null || row !== holder.itemView) {
            // The bound switch is cached and looked up again when the row view changes.
            switchView = holder.findViewById(R.id.switch_view) as? SwitchCompat
        }
        setOnHover(holder.itemView)
        row = holder.itemView
        // set and restore listener
        switchView?.let { switch ->
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = value
            switch.setOnCheckedChangeListener(this)
        }
        // A row tap toggles the switch, which then calls onCheckedChanged through the listener
        // attached above.
        row?.setOnClickListener { switchView?.performClick() }
    }

    private fun setOnHover(view: View) {
        view.setOnHoverListener { view: View, event: MotionEvent ->
            handleSwitchHover(
                view,
                event
            )
        }
    }

    companion object {

        /**
         * Returns true, consuming every hover event after updating the hotspot and hovered state.
         */
        private fun handleSwitchHover(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_HOVER_ENTER -> {
                    view.background.setHotspot(event.x, event.y)
                    view.background.state = intArrayOf(android.R.attr.state_hovered)
                }
                MotionEvent.ACTION_HOVER_EXIT -> {
                    view.background.state = intArrayOf()
                }
            }
            return true
        }
    }
}
