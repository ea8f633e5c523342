/*
 * Defines a range bounded by comparable values, inclusive at both ends.
 */
package ranges

interface ClosedRange<T: Comparable<T>> {
    val start: T
    val endInclusive: T

    fun contains(value: T): Boolean = value >= start && value <= endInclusive

    fun isEmpty(): Boolean = start > endInclusive
}
