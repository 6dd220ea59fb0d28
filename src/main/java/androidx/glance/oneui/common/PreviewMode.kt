/*
 * Wraps an int mask as a preview mode; toString names the two fixed values, Default and Dummy, and
 * prints Unknown otherwise.
 */
package androidx.glance.oneui.common

@JvmInline
value class PreviewMode private constructor(private val mask: Int) {
    companion object {
        val Default = PreviewMode(0)
        private val Dummy = PreviewMode(1)
    }

    override fun toString(): String {
        return when (this) {
            Default -> "Default"
            Dummy -> "Dummy"
            else -> "Unknown"
        }
    }
}
