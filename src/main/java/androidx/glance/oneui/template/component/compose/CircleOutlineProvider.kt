package androidx.glance.oneui.template.component.compose

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Clips a view to the circle (the oval) that fills its bounds. */
class CircleOutlineProvider(private val context: Context) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setOval(0, 0, view.width, view.height)
    }
}
