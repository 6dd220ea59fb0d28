package androidx.glance.oneui.template

import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * The receiver of a template widget: a [GlanceAppWidgetReceiver] whose [glanceAppWidget] is
 * usually a [GlanceTemplateAppWidget].
 */
abstract class GlanceTemplateAppWidgetReceiver : GlanceAppWidgetReceiver()
