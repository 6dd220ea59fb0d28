package androidx.glance.oneui.template.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.glance.unit.ColorProvider

/** Converts a [ColorProvider] to a [Color] object in the context of a Compose UI. */
@Composable
internal fun ColorProvider.convert(): Color {
    // Resolved against the current composition's context, so results follow that context's
    // resources.
    return getColor(LocalContext.current)
}
