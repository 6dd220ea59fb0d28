// Stand-in for RecyclerView.seslSetFadingEdgeEnabled, a member the device vendor's RecyclerView
// adds, which no registry serves. It is an extension function here (callers import it), set
// through the platform's vertical fading edge. A platform view has one fading-edge length for both
// edges, so it takes the longer of the two.
package androidx.recyclerview.widget

fun RecyclerView.seslSetFadingEdgeEnabled(enabled: Boolean, topLength: Int = 0, bottomLength: Int = 0) {
    isVerticalFadingEdgeEnabled = enabled
    if (enabled) {
        setFadingEdgeLength(maxOf(topLength, bottomLength))
    }
}
