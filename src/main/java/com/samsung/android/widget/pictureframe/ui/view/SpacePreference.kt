/*
 * Adds blank space at the bottom of a preference list. Its height is a margin dimension plus,
 * unless SystemUi reports landscape, a navigation bar height that the host supplies. The height
 * goes onto the row's layout params at each bind, so setNavBarHeight must be followed by refresh()
 * to rebind and resize the row.
 */
package com.samsung.android.widget.pictureframe.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.samsung.android.widget.pictureframe.R
import com.samsung.android.widget.pictureframe.util.SystemUi

/** An empty, non-selectable spacer whose height covers the bottom margin and, in portrait, the navigation bar. */
class SpacePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Preference(context, attrs) {

    private var navBarHeight = 0

    init {
        layoutResource = R.layout.pref_space
        isSelectable = false
        isEnabled = false
        isIconSpaceReserved = false
    }

    private fun updateMarginBottom(view: View) {

        val rotation = view.context.display.rotation
        // Falls back to full-width, wrap-content params when the view has none, so the height can
        // still be set.
        val params = view.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val context = context
        // With a 24 px margin and navBarHeight 48, portrait gives 72 px and landscape gives 24 px.
        val marginBottom = if (SystemUi.isLandscapeOrientation(context)) {
            context.resources.getDimensionPixelSize(R.dimen.open_source_button_margin_bottom)
        } else {
            navBarHeight + context.resources.getDimensionPixelSize(R.dimen.open_source_button_margin_bottom)
        }

        // Every rotation gets the same height; only the orientation check above changes the value.
        params.height = when (rotation) {
            Surface.ROTATION_0 -> marginBottom

            Surface.ROTATION_90 -> marginBottom

            Surface.ROTATION_180 -> marginBottom

            Surface.ROTATION_270 -> marginBottom
            else -> marginBottom
        }
        view.layoutParams = params
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        with(holder.itemView) { updateMarginBottom(this) }
    }

    fun refresh() {
        notifyChanged()
    }

    /**
     * Only stored; it takes effect at the next bind.
     */
    fun setNavBarHeight(height: Int) {
        navBarHeight = height
    }
}
