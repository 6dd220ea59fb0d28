/*
 * Settings row that shows a spinner of background color choices and passes the selection to an
 * outside listener. The host stores the listener and the starting position first. The first
 * onBindViewHolder then picks the phone or tablet array, attaches both to the spinner and adds
 * hover highlighting to the row. Clicking the preference opens the spinner.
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
import com.samsung.android.widget.pictureframe.util.SystemUi

class BackgroundColorPreference(context: Context, attrs: AttributeSet?) :
    Preference(context, attrs) {
    /**
     * Holds a spinner position, not a color value, and is read only during the first bind.
     */
    private var mBackgroundColor = 0
    private var mSpinner: AppCompatSpinner? = null
    private var mTitle: TextView? = null
    private var mSummary: TextView? = null
    private var mBGColorSelectListener: AdapterView.OnItemSelectedListener? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Setup runs only when no spinner is cached. A listener or position set after the first
        // bind never reaches the spinner, and a rebind onto a different row view keeps the old
        // spinner.
        if (mSpinner == null) {
            val view = holder.itemView
            mSpinner = view.findViewById(R.id.spinner)
            mTitle = view.findViewById(android.R.id.title)
            mSummary = view.findViewById(android.R.id.summary)

            // Tablets get their own string array, so the stored position must index whichever
            // array is in use.
            val adapter: ArrayAdapter<CharSequence> = if (SystemUi.isTabletBySystemProperties()) {
                ArrayAdapter.createFromResource(
                    context, R.array.background_color_array_tablet,
                    R.layout.widget_simple_spinner_dropdown_item
                )
            } else {
                ArrayAdapter.createFromResource(
                    context, R.array.background_color_array_phone,
                    R.layout.widget_simple_spinner_dropdown_item
                )
            }
            mSpinner?.adapter = adapter
            mSpinner?.onItemSelectedListener = mBGColorSelectListener
            mSpinner?.setSelection(mBackgroundColor, true)
            setOnHover(view)
        }
    }

    fun setOnItemSelectedListener(l: AdapterView.OnItemSelectedListener?) {
        mBGColorSelectListener = l
    }

    fun setSelectedItem(position: Int) {
        mBackgroundColor = position
    }

    override fun performClick() {
        // Does nothing before the first bind, when no spinner exists yet.
        mSpinner?.performClick()
    }

    private fun setOnHover(view: View) {
        view.setOnHoverListener { view: View, event: MotionEvent ->
            handleColorHover(
                view,
                event
            )
        }
    }

    companion object {
        /**
         * Moves the ripple hotspot to the pointer on enter and clears the state on exit; returning
         * true consumes every hover event.
         */
        fun handleColorHover(view: View, event: MotionEvent): Boolean {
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

    init {
        layoutResource = R.layout.setting_background_color_preference
    }
}
