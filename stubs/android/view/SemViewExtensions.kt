// Stand-in for members the device vendor adds to platform view classes, which no registry serves:
// View.semSetBlurInfo and WindowManager.LayoutParams.semAddExtensionFlags / semClearExtensionFlags.
// android-all's classes cannot take new members, so they are extension functions here (callers
// import them).
package android.view

import com.android.internal.graphics.drawable.BackgroundBlurDrawable

/**
 * Blurs what lies behind this view's window inside the view's bounds, with the radius and corner
 * radii of [blurInfo], through the platform's background blur drawable (set as the view's
 * background; later calls update it). A view not yet attached gets it when it is attached.
 */
fun View.semSetBlurInfo(blurInfo: SemBlurInfo) {
    if (!isAttachedToWindow) {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.semSetBlurInfo(blurInfo)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
        return
    }
    val drawable = background as? BackgroundBlurDrawable ?: viewRootImpl.createBackgroundBlurDrawable()
    drawable.setBlurRadius(blurInfo.radius)
    blurInfo.backgroundCornerRadius?.let { drawable.setCornerRadius(it[0], it[1], it[2], it[3]) }
    background = drawable
}

/**
 * The vendor's window extension flags have no counterpart in this platform's window manager, which
 * leaves them unapplied: adding and clearing them changes nothing, as on a device without them.
 */
fun WindowManager.LayoutParams.semAddExtensionFlags(flags: Int) {}

fun WindowManager.LayoutParams.semClearExtensionFlags(flags: Int) {}
