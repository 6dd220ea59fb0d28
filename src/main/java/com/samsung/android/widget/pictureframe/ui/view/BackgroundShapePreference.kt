/*
 * Settings row with five shape choices, indexed 0 to 4, one of which is marked selected.
 * onBindViewHolder sets up each item's checkmark, tint, accessibility text, hover and click
 * handler. A click on an unselected item updates mShapeSelected and reports the index through the
 * stored change listener. The host seeds the selection with setShapePreferenceSelected before
 * binding.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.samsung.android.widget.pictureframe.R

class BackgroundShapePreference(private val mContext: Context, attrs: AttributeSet?) :
    Preference(mContext, attrs) {
    private var mShapeSelected = 0
    private lateinit var mPreference: Preference
    private var mPrefChangeListener: OnPreferenceChangeListener? = null

    private fun bindShape(holder: PreferenceViewHolder, position: Int) {
        if (position == mShapeSelected) {
            // Views are found by adding the index to the _0 id, which requires the generated ids
            // for items 0 to 4 to be consecutive and in order.
            holder.itemView.findViewById<ImageView>(R.id.ic_checked_0 + position)
                .visibility = (View.VISIBLE)
            holder.itemView.findViewById<ImageView>(R.id.background_img_0 + position)
                .setColorFilter(
                    mContext.resources.getColor(
                        R.color.setting_bg_shape_color_selected,
                        null
                    )
                )
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ic_checked_0 + position)
                .visibility = (View.INVISIBLE)
            holder.itemView.findViewById<ImageView>(R.id.background_img_0 + position)
                .setColorFilter(
                    mContext.resources.getColor(
                        R.color.setting_bg_shape_color_no_selected,
                        null
                    )
                )
        }
        setOnHover(holder.itemView.findViewById(R.id.background_recoil_0 + position))
    }

    private fun onShapeClicked(shapeIdx: Int) {
        mShapeSelected = shapeIdx
        // The row is not rebound here, so checkmarks and tints change only when the row is bound
        // again.
        updatePreference()
    }

    private fun updatePreference() {
        // A new Preference keyed preference_background_shape is sent as the source instead of this
        // one, so the listener must tell rows apart by key; its return value is ignored.
        mPreference = Preference(mContext)
        mPreference.key = "preference_background_shape"
        if (mPrefChangeListener != null) mPrefChangeListener!!.onPreferenceChange(
            mPreference,
            mShapeSelected
        )
    }

    fun setShapePreferenceSelected(bgShape: Int) {
        mShapeSelected = bgShape
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Fixed at five items; a selection outside 0 to 4 leaves every item unchecked.
        for (i in 0..4) {
            bindShape(holder, i)
            val shapeItemLayout =
                holder.itemView.findViewById<RelativeLayout>(R.id.shape_item_layout_0 + i).apply {
                    isClickable = true
                    isFocusable = true
                }
            if (i == mShapeSelected) {
                // Example: with item 2 selected, the text reads the selected label, a comma, then
                // the shape text formatted with 3, because the label counts from 1.
                shapeItemLayout.contentDescription =
                    mContext.resources.getString(R.string.talkback_selected) + ", " +
                            mContext.resources.getString(
                                R.string.widget_setting_background_shape_n,
                                i + 1
                            )
            } else {
                shapeItemLayout.contentDescription =
                    mContext.resources.getString(R.string.talkback_not_selected) + ", " +
                            mContext.resources.getString(
                                R.string.widget_setting_background_shape_n,
                                i + 1
                            )
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.shape_item_layout_0 + i)
                .setOnClickListener {
                    // Clicking the item that is already selected does nothing, so no duplicate
                    // change is reported.
                    if (i != mShapeSelected) {
                        onShapeClicked(i)
                    }
                }
        }
    }

    init {
        layoutResource = R.layout.setting_background_shape_preference_view
    }

    private fun setOnHover(view: View) {
        view.setOnHoverListener { view: View, event: MotionEvent ->
            handleShapeHover(
                view,
                event
            )
        }
    }

    override fun setOnPreferenceChangeListener(onPreferenceChangeListener: OnPreferenceChangeListener?) {
        // Kept in this class instead of the base Preference, so only updatePreference reports to
        // it.
        mPrefChangeListener = onPreferenceChangeListener
    }

    companion object {
        /**
         * Returns false, so hover events still reach the view's own handling after the highlight
         * changes.
         */
        fun handleShapeHover(view: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_HOVER_ENTER -> {
                    view!!.background.setHotspot(event.x, event.y)
                    view.background.state =
                        intArrayOf(android.R.attr.state_hovered)
                }
                MotionEvent.ACTION_HOVER_EXIT -> {
                    view!!.background.state = intArrayOf()
                }
            }
            return false
        }
    }
}
