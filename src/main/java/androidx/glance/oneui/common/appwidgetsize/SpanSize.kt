/*
 * Represents a widget span as columns by rows, with value equality and an ordering that sorts by
 * row first and uses columns only to break ties.
 */
package androidx.glance.oneui.common.appwidgetsize

class SpanSize(private val col: Int, private val row: Int) : Comparable<SpanSize> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpanSize) return false

        if (col != other.col) return false
        if (row != other.row) return false

        return true
    }

    override fun hashCode(): Int {
        var result = col.hashCode()
        result = 31 * result + row.hashCode()
        return result
    }


    override fun toString(): String {
        return "SpanSize(col=$col, row=$row)"
    }

    /**
     * SpanSize(4, 1) sorts before SpanSize(1, 2) because its row is smaller, and the result is 0
     * exactly when equals is true.
     */
    override fun compareTo(other: SpanSize): Int {
        return if (this.row > other.row) {
            1
        } else if (this.row < other.row) {
            -1
        } else {
            if (this.col > other.col) {
                1
            } else if (this.col < other.col) {
                -1
            } else {
                0
            }
        }
    }
}
