/*
 * Shows a three-step seek bar for the widget background opacity, with a preview swatch tinted in
 * the light or dark background color at the chosen alpha. Each change stores the level, repaints
 * the swatch and calls an optional live-preview listener. Releasing the thumb, or calling
 * setAlphaPreference, rebinds the row and reports the level through the stored change listener.
 * The level is an index into the alpha table, not an alpha value.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.SemHapticFeedbackConstants as HapticFeedbackConstants
import androidx.appcompat.widget.SeslSeekBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.SystemUi

class SeekbarColorPreference(private val mContext: Context, attrs: AttributeSet?) :
    Preference(mContext, attrs), SeslSeekBar.OnSeekBarChangeListener {
    /**
     * Seek bar progress, used directly as an index into mAlphaLevels, so it must stay between 0
     * and 2.
     */
    private var mBackgroundAlpha = 0
    /**
     * 2 selects the dark-theme swatch color; any other value selects the white-theme one.
     */
    private var mBackgroundColor = 1
    private var mPrefChangeListener: OnPreferenceChangeListener? = null
    private var mBackgroundColorListener:BackgroundColorListener?=null
    private var iconOpacity: ShapeableImageView? = null
    /**
     * Alpha out of 255 for each level: level 1 gives 191, so the swatch is drawn at about 75%
     * opacity.
     */
    private val mAlphaLevels = intArrayOf(128, 191, 255)
    private lateinit var mPreference: Preference

    init {
        layoutResource = R.layout.setting_preference_background_seekbar
    }

    /**
     * Builds a new Preference with the fixed key on each call and hands it to the listener
     * together with the level, so the listener can identify the value by key. notifyChanged
     * rebinds the row, which sets the bar back to mBackgroundAlpha.
     */
    private fun updateAlphaPreference() {
        mPreference = Preference(mContext).also {
            it.key = "preference_background_seekbar_alpha"
        }
        notifyChanged()
        mPrefChangeListener?.onPreferenceChange(mPreference, mBackgroundAlpha)
    }

    private fun updateOpacityImage(level: Int) {
        when (mBackgroundColor) {
            2 ->
                iconOpacity?.setBackgroundColor(
                    ColorUtils.setAlphaComponent(
                        ContextCompat.getColor(
                            context,
                            R.color.widget_glance_common_background_color_dark_theme
                        ),
                        mAlphaLevels[level]
                    )
                )

            else ->
                iconOpacity?.setBackgroundColor(
                    ColorUtils.setAlphaComponent(
                        ContextCompat.getColor(
                            context,
                            R.color.widget_glance_common_background_color_white_theme
                        ),
                        mAlphaLevels[level]
                    )
                )
        }
    }

    /**
     * Before the first bind iconOpacity is null and recoloring does nothing; each bind looks it up
     * again and repaints the swatch for the current level.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        with(holder.itemView) {
            findViewById<SeslSeekBar>(R.id.seek_bar_opacity).also {
                it.setMode(8)
                it.setOnSeekBarChangeListener(this@SeekbarColorPreference)
                iconOpacity = holder.findViewById(R.id.setting_opacity_icon_overlay) as ShapeableImageView
                it.progress = mBackgroundAlpha
                updateOpacityImage(it.progress)
            }
        }
    }

    /**
     * Runs for user drags and programmatic changes alike; only user drags vibrate, while the
     * live-preview listener hears every change.
     */
    override fun onProgressChanged(seekBar: SeslSeekBar?, progress: Int, fromUser: Boolean) {
        mBackgroundAlpha = seekBar?.progress ?: mBackgroundAlpha
        seekBar?.progress?.let { updateOpacityImage(it) }
        if (fromUser) {
            seekBar?.performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(41))
        }
        mBackgroundColorListener?.updateBackgroundAlphaPreview(mBackgroundAlpha)
    }

    override fun onStartTrackingTouch(seekBar: SeslSeekBar?) {}

    /**
     * Commits only when the drag ends, so the change listener is called once per gesture rather
     * than once per step.
     */
    override fun onStopTrackingTouch(seekBar: SeslSeekBar?) {
        mBackgroundAlpha = seekBar?.progress ?: mBackgroundAlpha
        seekBar?.progress?.let { updateOpacityImage(it) }
        updateAlphaPreference()
    }

    fun setAlphaPreference(position: Int) {
        mBackgroundAlpha = position
        updateAlphaPreference()
    }

    /**
     * In system dark mode a color of 0 is remapped to 2. For example, 0 paints the swatch dark in
     * dark mode and white in light mode, while 1 stays white in both.
     */
    fun setBackgroundOpacityColor(backgroundColor: Int) {
        mBackgroundColor = backgroundColor
        if (SystemUi.isSystemDarkMode(context)) {
            if (mBackgroundColor == 0) {
                mBackgroundColor = 2
            }
        }
        updateOpacityImage(mBackgroundAlpha)
    }

    /**
     * Only stores the listener, which is then called from updateAlphaPreference with the
     * separately built keyed Preference rather than this one.
     */
    override fun setOnPreferenceChangeListener(onPreferenceChangeListener: OnPreferenceChangeListener?) {
        mPrefChangeListener = onPreferenceChangeListener
    }

    fun setSeekbarChangeListener(backgroundColorListener: BackgroundColorListener?) {
        mBackgroundColorListener = backgroundColorListener
    }
}
