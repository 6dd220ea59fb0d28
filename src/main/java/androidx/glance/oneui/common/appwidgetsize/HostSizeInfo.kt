/*
 * Describes a host's widget sizes as a table from grid span to size info, plus screen density and
 * an integer host key, with equality and hashing over all three; the table compares by Map.equals,
 * so entry order is ignored.
 */
package androidx.glance.oneui.common.appwidgetsize

class HostSizeInfo(
    val sizeTable: Map<SpanSize, AppWidgetSizeInfo>,
    var density: Float,
    var hostKey: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HostSizeInfo) return false

        if (sizeTable != other.sizeTable) return false
        // Using compareTo makes NaN equal to itself and 0.0f unequal to -0.0f, which matches
        // Float.hashCode.
        if (density.compareTo(other.density) != 0) return false
        if (hostKey != other.hostKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sizeTable.hashCode()
        result = 31 * result + density.hashCode()
        result = 31 * result + hostKey.hashCode()
        return result
    }

    override fun toString(): String {
        return "HostSizeInfo(" +
                "sizeTable=$sizeTable, " +
                "density=$density, " +
                "hostKey=$hostKey" +
                ")"
    }


}
