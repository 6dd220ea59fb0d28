// Stand-in for the clickable(action, enableRipple, removeRipple) form a device vendor's Glance
// adds to androidx.glance.action, which upstream Glance 1.1.1 lacks and no registry serves. It
// hands on to upstream's clickable(action, rippleOverride): with the ripple on, upstream's default
// ripple; with it off or removed, a transparent drawable in the ripple's place.
package androidx.glance.action

import androidx.glance.GlanceModifier

fun GlanceModifier.clickable(onClick: Action, enableRipple: Boolean, removeRipple: Boolean): GlanceModifier =
    clickable(
        onClick,
        if (enableRipple && !removeRipple) NoRippleOverride else android.R.color.transparent,
    )
