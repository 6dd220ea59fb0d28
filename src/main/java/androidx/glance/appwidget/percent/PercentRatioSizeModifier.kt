package androidx.glance.appwidget.percent

import androidx.glance.GlanceModifier

/**
 * Abstract GlanceModifier element, taken as the nullable ratio-size argument of
 * applyPercentSizeModifiers.
 */
abstract class PercentRatioSizeModifier : GlanceModifier.Element
