/*
 * Defines the surfaces that can host an app widget as single-bit flags in an inline value class,
 * with lookup from a raw int and readable names for logging.
 */
package androidx.glance.oneui.common

@JvmInline
value class AppWidgetHostType(private val mask: Int) {
    companion object {
        val Unknown = AppWidgetHostType(0)
        val Home = AppWidgetHostType(1 shl 0)
        val LockAndAOD = AppWidgetHostType(1 shl 1)
        val Cover = AppWidgetHostType(1 shl 2)
        /**
         * Bit 4 is used here, so the int value of DexHome is 16.
         */
        val DexHome = AppWidgetHostType(1 shl 4)

        private val All = AppWidgetHostType(
            listOf(
                Home,
                LockAndAOD,
                Cover,
                DexHome,
            ).fold(0) { acc, hostType -> acc or hostType.mask }
        )

        /**
         * Only an exact single flag matches, so a combined mask such as 3 (Home or LockAndAOD) or
         * any unlisted bit returns Unknown.
         */
        fun get(mask: Int): AppWidgetHostType {
            return when (mask) {
                Home.mask -> Home
                LockAndAOD.mask -> LockAndAOD
                Cover.mask -> Cover
                DexHome.mask -> DexHome
                else -> Unknown
            }
        }
    }

    fun toInt(): Int = mask

    override fun toString(): String {
        return when (mask) {
            Home.mask -> "Home"
            LockAndAOD.mask -> "LockAndAOD"
            Cover.mask -> "Cover"
            DexHome.mask -> "DexHome"
            else -> "Unknown"
        }
    }
}
