package androidx.glance.oneui.template.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription

/**
 * Applies the given content description to the modifier through semantics. Returns the modifier
 * unchanged when the description is null.
 */
internal fun Modifier.contentDescription(contentDescription: String?): Modifier {
    return if (contentDescription != null) {
        // Chained onto the receiver, so modifiers already on it are kept.
        semantics { this.contentDescription = contentDescription }
    } else {
        // Null adds no semantics node.
        this
    }
}
