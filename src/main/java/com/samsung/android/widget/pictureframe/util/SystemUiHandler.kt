/*
 * Fits an activity's views and window flags around system bars and display cutouts.
 * onApplyWindowInsetsLayout is the inset entry point. It passes the insets to the root view first.
 * It then sizes the status-bar and navigation-bar scrims, the side scrims and the floating-button
 * margin from the inset type the supplier picks. Last, it applies cutout spacers and padding.
 * showBars and showSystemUI set fullscreen, decor-fitting and bar-icon appearance from
 * orientation, tablet check and dark mode. The only state held is the activity, and views are
 * found by id on each call.
 */
package com.samsung.android.widget.pictureframe.util

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Insets
import android.graphics.Rect
import android.view.DisplayCutout
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.semAddExtensionFlags
import android.view.semClearExtensionFlags
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.updateLayoutParams
import com.samsung.android.widget.pictureframe.R
import java.util.function.Supplier

internal class SystemUiHandler(private val activity: Activity) {
    private val TAG = "SystemUiHandler"

    /**
     * Reads the cutout and the current display rotation, then updates the header spacers, side
     * scrims and rounded border spacer in that order. With null insets the cutout is null, so only
     * the rounded spacer changes.
     */
    private fun applyingCutOutMargin(windowInsets: WindowInsets?) {
        val displayCutout = windowInsets?.displayCutout
        val display = activity.display
        val rotation = display.rotation
        updateHeaderCutoutMargin(displayCutout, rotation)
        updateContentCutoutMargin(displayCutout, rotation)
        updateRoundedCutoutMargin()
    }

    /**
     * The scrim on the cutout side becomes visible and takes that side's safe inset as its width.
     * RTL swaps which view is used. Example: LTR, ROTATION_90, safeInsetLeft 80 makes scrimLeft
     * visible with width 80. Other rotations or a null cutout leave both scrims as they were.
     */
    private fun updateContentCutoutMargin(cutoutInsets: DisplayCutout?, rotation: Int) {
        val scrimLeft : View? = activity.findViewById(R.id.scrimLeft)
        val scrimRight : View? = activity.findViewById(R.id.scrimRight)
        if (SystemUi.isRTL()) {
            if (rotation == Surface.ROTATION_90 && cutoutInsets != null) {
                scrimRight?.visibility = View.VISIBLE
                scrimRight?.layoutParams?.width = cutoutInsets.safeInsetLeft
            } else if (rotation == Surface.ROTATION_270 && cutoutInsets != null) {
                scrimLeft?.visibility = View.VISIBLE
                scrimLeft?.layoutParams?.width = cutoutInsets.safeInsetRight
            }
        } else {
            if (rotation == Surface.ROTATION_90 && cutoutInsets != null) {
                scrimLeft?.visibility = View.VISIBLE
                scrimLeft?.layoutParams?.width = cutoutInsets.safeInsetLeft
            } else if (rotation == Surface.ROTATION_270 && cutoutInsets != null) {
                scrimRight?.visibility = View.VISIBLE
                scrimRight?.layoutParams?.width = cutoutInsets.safeInsetRight
            }
        }
    }

    /**
     * Runs only in portrait and only when the view exists. The layout params must be
     * ConstraintLayout params on tablets and FrameLayout params otherwise, or the cast throws.
     * Example: a 24px dimen plus insets.bottom 63 gives bottomMargin 87.
     */
    private fun updateFloatingButtonMarginBottom(insets: Insets) {
        val floatingButtonLayout = activity.findViewById<View>(R.id.divider_button_layout)
        val orientation = activity.resources.configuration.orientation
        if (null != floatingButtonLayout && orientation == Configuration.ORIENTATION_PORTRAIT) {
            val usedLayoutParams = if (SystemUi.isTabletDevice(activity)) {
                floatingButtonLayout.layoutParams as ConstraintLayout.LayoutParams
            } else {
                floatingButtonLayout.layoutParams as FrameLayout.LayoutParams
            }
            val orgBottomMargin: Int = insets.bottom
            usedLayoutParams.bottomMargin =
                activity.resources.getDimensionPixelSize(R.dimen.divider_button_layout_margin_bottom) + orgBottomMargin
            // Reassigning the params makes the view lay out again with the new margin.
            floatingButtonLayout.layoutParams = usedLayoutParams
        }
    }

    /**
     * In ROTATION_90 or ROTATION_270 with a cutout, exactly one header spacer is shown, sized to
     * the cutout side's safe inset, and the other is hidden. RTL mirrors the choice. Other
     * rotations keep the previous state.
     */
    private fun updateHeaderCutoutMargin(cutout: DisplayCutout?, rotation: Int) {
        val marginLeftView = activity.findViewById<View>(R.id.cutout_margin_header)
        val marginRightView = activity.findViewById<View>(R.id.cutout_margin_header_right)
        if (SystemUi.isRTL()) {
            if (rotation == Surface.ROTATION_90 && cutout != null) {
                marginLeftView?.visibility = View.GONE
                marginRightView?.visibility = View.VISIBLE
                marginRightView?.layoutParams?.width = cutout.safeInsetLeft
            } else if (rotation == Surface.ROTATION_270 && cutout != null) {
                marginLeftView?.visibility = View.VISIBLE
                marginLeftView?.layoutParams?.width = cutout.safeInsetRight
                marginRightView?.visibility = View.GONE
            }
        } else {
            if (rotation == Surface.ROTATION_90 && cutout != null) {
                marginLeftView?.visibility = View.VISIBLE
                marginLeftView?.layoutParams?.width = cutout.safeInsetLeft
                marginRightView?.visibility = View.GONE
            } else if (rotation == Surface.ROTATION_270 && cutout != null) {
                marginLeftView?.visibility = View.GONE
                marginRightView?.visibility = View.VISIBLE
                marginRightView?.layoutParams?.width = cutout.safeInsetRight
            }
        }
    }

    private fun updatePaddingForDisplayCutOut(mainLayout: View, windowInsets: WindowInsets?) {
        val displayCutout = windowInsets?.displayCutout
        // A missing prfs_frag, or one that is not a ViewGroup, throws here.
        val prfsFrag: View = activity.findViewById(R.id.prfs_frag)
        (prfsFrag as ViewGroup).also {
            applyingCutOutMargin(windowInsets)
            if (displayCutout != null) {
                // Example: safeInsetLeft 80 and mainLayout paddingLeft 80 clear prfsFrag's padding
                // and zero mainLayout's left padding. If the right check also matches, it runs
                // second and sets prfsFrag's right padding.
                if (displayCutout.safeInsetLeft == mainLayout.paddingLeft) {
                    prfsFrag.setPadding(0, 0, 0, 0)
                    mainLayout.setPadding(0, mainLayout.paddingTop, mainLayout.paddingRight, mainLayout.paddingBottom)
                }
                if (displayCutout.safeInsetRight == mainLayout.paddingRight) {
                    // The right padding moves from mainLayout to prfsFrag. The padding must be
                    // read before mainLayout's right padding is zeroed on the next line.
                    prfsFrag.setPadding(0, 0, mainLayout.paddingRight, 0)
                    mainLayout.setPadding(mainLayout.paddingLeft, mainLayout.paddingTop, 0, mainLayout.paddingBottom)
                }
            }
            activity.findViewById<View>(R.id.widget_title)?.let { v ->
                applyDisplayCutOutPaddingForWidgetSettings(v, displayCutout)
            }
        }

    }

    /**
     * The supplier returns the WindowInsets type mask to read. Both orientation updates always
     * run. The floating-button part checks for portrait itself.
     */
    private fun updatePaddingForSystemUI(windowInsets: WindowInsets, supplier: Supplier<Int>) {
        val insets = windowInsets.getInsets(supplier.get())
        updateSystemUIOnPortrait(insets)
        updateSystemUIOnLandscape(insets)
    }

    private fun updateRoundedCutoutMargin() {
        val roundedCutoutView = activity.findViewById<View>(R.id.cutout_margin_border)
        // The rounded border spacer is collapsed to width 0 whatever the insets are.
        roundedCutoutView?.layoutParams?.width = 0
    }

    private fun updateSystemUIOnLandscape(insets: Insets) {
        val rotation = activity.display.rotation
        val insetsBottom = insets.bottom
        val overlayLeft: View? = activity.findViewById(R.id.scrimLeft)
        val overlayRight: View? = activity.findViewById(R.id.scrimRight)
        val overlayBottom: View? = activity.findViewById(R.id.navigationBarScrim)
        // The navigation-bar scrim height follows the bottom inset in every rotation.
        overlayBottom?.updateLayoutParams {
            height = insetsBottom
        }

        // Both side scrims are required. If either is missing, only the bottom scrim is updated.
        if (overlayLeft == null || overlayRight == null) return

        // In landscape the navigation bar can sit at a side. The width is first set from a
        // positive bottom inset and then replaced by a positive side inset, so the side inset
        // wins. Example: LTR, ROTATION_90, bottom 0, right 126 makes scrimRight visible at width
        // 126. ROTATION_0 and ROTATION_180 change no side scrim.
        if (SystemUi.isRTL()) {
            when (rotation) {
                Surface.ROTATION_90 -> {
                    overlayLeft.visibility = View.VISIBLE
                    insetsBottom.takeIf { it > 0 }?.let {
                        overlayLeft.updateLayoutParams {
                            width = it
                        }
                    }

                    insets.right.takeIf { it > 0 }?.let {
                        overlayLeft.updateLayoutParams {
                            width = it
                        }
                    }
                }
                Surface.ROTATION_270 -> {
                    overlayRight.visibility = View.VISIBLE
                    insetsBottom.takeIf { it > 0 }?.let {
                        overlayRight.updateLayoutParams {
                            width = it
                        }
                    }

                    insets.left.takeIf { it > 0 }?.let {
                        overlayRight.updateLayoutParams {
                            width = it
                        }
                    }
                }
            }
            // Stops the LTR branch below from also running.
            return
        }
        when (rotation) {
            Surface.ROTATION_90 -> {
                overlayRight.visibility = View.VISIBLE
                insetsBottom.takeIf { it > 0 }?.let {
                    overlayRight.updateLayoutParams {
                        width = it
                    }
                }

                insets.right.takeIf { it > 0 }?.let {
                    overlayRight.updateLayoutParams {
                        width = it
                    }
                }
            }
            Surface.ROTATION_270 -> {
                overlayLeft.visibility = View.VISIBLE
                insetsBottom.takeIf { it > 0 }?.let {
                    overlayLeft.updateLayoutParams {
                        width = it
                    }
                }

                insets.left.takeIf { it > 0 }?.let {
                    overlayLeft.updateLayoutParams {
                        width = it
                    }
                }
            }
        }
    }

    private fun updateSystemUIOnPortrait(insets: Insets) {
        // Sets the status-bar scrim height to the top inset. Assigning the same params back
        // requests a new layout, which changing the height alone does not.
        activity.findViewById<View>(R.id.statusBarScrim)?.also {
            it.layoutParams.height = insets.top
            it.layoutParams = it.layoutParams
        }
        updateFloatingButtonMarginBottom(insets)
    }

    /**
     * Pads the view horizontally away from a cutout at a top corner, using only the first bounding
     * rect and always keeping the vertical padding. Example: rect (0,0,100,80) is left and top, so
     * left padding becomes safeInsetLeft. Rect (900,0,1000,80) gets right padding of
     * safeInsetRight. A rect whose top is 10 or more clears the horizontal padding.
     */
    fun applyDisplayCutOutPaddingForWidgetSettings(view: View, cutout: DisplayCutout?) {
        if (cutout == null || cutout.boundingRects.isEmpty()) {
            view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
            return
        }

        val rect: Rect = cutout.boundingRects[0]
        val isLeft = rect.left == 0 && rect.width() > 0
        val isTop = rect.top < 10 && rect.height() > 0

        if (isLeft && isTop) {
            view.setPadding(cutout.safeInsetLeft, view.paddingTop, 0, view.paddingBottom)
        } else if (!isLeft && isTop) {
            view.setPadding(0, view.paddingTop, cutout.safeInsetRight, view.paddingBottom)
        } else {
            view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
        }
    }

    /**
     * view is treated as the main layout whose padding is compared with the cutout insets. Default
     * inset handling runs first, then the system-bar sizing, then the cutout handling.
     */
    fun onApplyWindowInsetsLayout(view: View, insets: WindowInsets, supplier: Supplier<Int>) {
        view.onApplyWindowInsets(insets)
        updatePaddingForSystemUI(insets, supplier)
        updatePaddingForDisplayCutOut(view, insets)
    }

    /**
     * In light mode the mask and value are both APPEARANCE_LIGHT_*, which turns on dark bar icons.
     * In dark mode a value of 0 clears those bits. A null insetsController skips the change, and
     * any exception is logged rather than thrown.
     */
    fun showBars() {
        try {
            showSystemUI()
            if (!SystemUi.isSystemDarkMode(activity)) {
                activity.window.insetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                activity.window.insetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
            } else {
                activity.window.insetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                activity.window.insetsController?.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
            }
        } catch (e: Exception) {
            Log.e(TAG, "changeScreenMode failed e = ${e.message}")
        }
    }

    /**
     * On a non-tablet in landscape, content draws behind the bars with FLAG_FULLSCREEN and
     * extension flag 1 set. Otherwise the decor fits system windows only in portrait, and both
     * flags are cleared.
     */
    fun showSystemUI() {
        val lp = activity.window.attributes
        if (SystemUi.isLandscapeOrientation(activity) && !SystemUi.isTabletDevice(activity)) {
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            lp.semAddExtensionFlags(1)
        } else {
            WindowCompat.setDecorFitsSystemWindows(activity.window,
                !SystemUi.isLandscapeOrientation(activity))
            lp.flags = (lp.flags
                    and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv())
            lp.semClearExtensionFlags(1)
        }
        // The flag changes take effect only when the attributes are assigned back to the window.
        activity.window.attributes = lp
    }
}
