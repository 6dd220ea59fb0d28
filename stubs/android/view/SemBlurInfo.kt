// Stand-in for the device vendor's android.view.SemBlurInfo and its Builder (the description of a
// blur drawn behind a view), which no registry serves. It holds what the Builder is given;
// View.semSetBlurInfo (SemViewExtensions.kt) applies the radius and the corner radii. The colour
// curve and its preset are kept as given: this platform's blur has no colour curve.
package android.view

class SemBlurInfo private constructor(builder: Builder) {
    val blurMode: Int = builder.blurMode
    val radius: Int = builder.radius
    val colorCurvePreset: Int = builder.colorCurvePreset
    val colorCurve: FloatArray? = builder.colorCurve
    val backgroundCornerRadius: FloatArray? = builder.backgroundCornerRadius

    class Builder(internal val blurMode: Int) {
        internal var radius = 0
        internal var colorCurvePreset = 0
        internal var colorCurve: FloatArray? = null
        internal var backgroundCornerRadius: FloatArray? = null

        fun setRadius(radius: Int): Builder = apply { this.radius = radius }

        fun setColorCurvePreset(preset: Int): Builder = apply { colorCurvePreset = preset }

        fun setColorCurve(vararg curve: Float): Builder = apply { colorCurve = curve }

        fun setBackgroundCornerRadius(
            topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float
        ): Builder = apply { backgroundCornerRadius = floatArrayOf(topLeft, topRight, bottomLeft, bottomRight) }

        fun build(): SemBlurInfo = SemBlurInfo(this)
    }
}
