/*
 * Stores a progression's start, inclusive end and step exactly as passed.
 */
package ranges

open class IntProgression(start: Int, endInclusive: Int, val step: Int) {
    val first: Int = start
    val last: Int = endInclusive
}
