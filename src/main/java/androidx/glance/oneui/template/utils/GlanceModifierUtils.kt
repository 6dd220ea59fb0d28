/*
 * Optional GlanceModifier extensions. Each one adds its modifier only when the given value is
 * non-null and otherwise returns the receiver unchanged, so callers can chain them with nullable
 * inputs without branching.
 */
package androidx.glance.oneui.template.utils

import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.animation
import androidx.glance.appwidget.animation.RemoteAnimation
import androidx.glance.semantics.contentDescription
import androidx.glance.semantics.semantics

fun GlanceModifier.contentDescription(contentDescription: String?): GlanceModifier =
    if (contentDescription != null) {
        semantics { this.contentDescription = contentDescription }
    } else {
        this
    }

fun GlanceModifier.maybeAnimation(animation: RemoteAnimation?): GlanceModifier =
    if (animation != null) {
        animation(animation)
    } else {
        this
    }

fun GlanceModifier.maybeClickable(
    action: Action?,
    enabled: Boolean = true,
    removeRipple: Boolean = false,
    overrideRipple: Int = 0
) =
    if (action != null) {
        // A disabled click keeps the action but always turns the ripple off, whatever
        // overrideRipple holds.
        if (!enabled) {
            clickable(action, enableRipple = false, removeRipple)
        } else {
            // An overrideRipple of 0 means no override. A nonzero value goes to the overload that
            // takes it, and removeRipple is not passed in that case.
            if (overrideRipple == 0) clickable(action, enableRipple = true, removeRipple)
            else clickable(action, overrideRipple)
        }
    } else this
