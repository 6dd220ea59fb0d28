/*
 * Shows a preference row whose tap opens a spinner of scale-type choices, filled from a string
 * array resource. The host first stores the selection listener, the initial position and the
 * enabled flag. The first bind finds the title, summary and spinner views, attaches the adapter,
 * listener and selection, and installs a hover handler. Later binds only reapply full or dimmed
 * alpha to the title and summary.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.samsung.android.widget.pictureframe.R

class ScaleTypePreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    private var mTitle: TextView? = null
    private var mSummary: TextView? = null
    private var mSpinner: AppCompatSpinner? = null
    /**
     * Read on each bind and on each hover event; false dims the text and stops hover highlighting,
     * but the spinner itself is not disabled.
     */
    private var mLayoutEnabled = false
    private var mItemSelectListener: AdapterView.OnItemSelectedListener? = null
    private var mSelectedItemPosition = 0

    init {
        layoutResource = R.layout.setting_image_position_preference_view
        mLayoutEnabled = true
    }

    /**
     * On enter, moves the background's hotspot to the pointer and sets the hovered state; on exit,
     * clears all states. Returning true consumes every hover event.
     */
    private fun setOnHover(view: View) {
        view.setOnHoverListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_HOVER_ENTER ->
                    if (mLayoutEnabled) {
                        val background = v.background
                        background.setHotspot(event.x, event.y)
                        background.state = intArrayOf(android.R.attr.state_hovered)
                    }

                MotionEvent.ACTION_HOVER_EXIT ->
                    if (mLayoutEnabled) {
                        v.background.state = intArrayOf()
                    }
            }
            true
        }
    }

    private fun updateLayoutVisibility(isEnable: Boolean) {
        mTitle?.alpha = if (isEnable) 1.0f else 0.4f
        mSummary?.alpha = if (isEnable) 1.0f else 0.4f
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The views are looked up only once, so a listener or position set after the first bind is
        // never pushed to the spinner on later binds.
        if (mSpinner == null) {
            with(holder.itemView) {
                mSpinner = findViewById(R.id.spinner)
                mTitle = findViewById(android.R.id.title)
                mSummary = findViewById(android.R.id.summary)
                ArrayAdapter.createFromResource(
                    this@ScaleTypePreference.context, R.array.scale_type_array,
                    R.layout.widget_simple_spinner_dropdown_item
                ).also {
                    mSpinner?.adapter = it
                }
                mSpinner?.onItemSelectedListener = mItemSelectListener
                mSpinner?.setSelection(mSelectedItemPosition, true)
                setOnHover(this)
            }
        }
        // Title and summary drop to 0.4 alpha when disabled and go back to 1.0 when enabled.
        updateLayoutVisibility(mLayoutEnabled)
    }

    /**
     * Routes a tap on the row to the spinner, so its choice list opens instead of running the
     * default preference click.
     */
    override fun performClick() {
        mSpinner?.performClick()
    }

    fun setOnItemSelectedListener(l: AdapterView.OnItemSelectedListener?) {
        mItemSelectListener = l
    }

    fun setSelectedItem(position: Int) {
        mSelectedItemPosition = position
    }

    /**
     * Only stored; the alpha changes at the next bind.
     */
    fun setLayoutEnabled(enable: Boolean) {
        mLayoutEnabled = enable
    }

    companion object
}
