package androidx.glance.oneui.template.preview

/** Class to handle the state of the glance for preview purposes. */
sealed class PreviewGlanceState
