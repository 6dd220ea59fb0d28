package androidx.glance.oneui.template

/** How the content handed to a composition delegator is sized. */
enum class ViewSizeMode {
    Exact, Responsive
}
