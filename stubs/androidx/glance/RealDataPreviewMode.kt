// Stand-in for androidx.glance.LocalRealDataPreviewMode, a composition local a device vendor's
// Glance adds, which upstream Glance 1.1.1 lacks and no registry serves: true while a widget is
// composed as a preview of real data rather than for the host.
package androidx.glance

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalRealDataPreviewMode: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
