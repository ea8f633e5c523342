/*
 * Adapts the inherited progression with step 1 into a closed range, exposing its first and last as
 * start and endInclusive.
 */
package ranges

class IntRange(start: Int, endInclusive: Int): IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    companion object {
        /**
         * Start above end, so isEmpty holds, and it equals every other empty range.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override val endInclusive: Int
        get() = last

    override val start: Int
        get() = first

    override fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges are equal whatever their bounds, so IntRange(5, 2) equals EMPTY.
     */
    override fun equals(other: Any?): Boolean = other is IntRange && ((isEmpty() && other.isEmpty())
            || (first == other.first && last == other.last))

    /**
     * Empty ranges all hash to -1, matching equals; 2..5 hashes to 31*2+5 = 67.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1
        else 31 * first + last

    override fun toString(): String = "$first..$last"
}
