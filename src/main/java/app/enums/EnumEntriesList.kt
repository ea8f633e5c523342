/*
 * Presents an enum's entries array as a serializable list whose contains and index lookups take
 * constant time, because only the one slot at an entry's ordinal is checked.
 */
package app.enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) :
    AbstractList<T>(), EnumList<T>, Serializable {
    /**
     * The identity check is made at the ordinal slot, and an ordinal past the end gives null, so
     * the result is false.
     */
    override fun contains(element: T): Boolean = entries.getOrNull(element.ordinal) === element

    override fun get(index: Int): T {
        // Bounds are checked here so the exception message carries both the index and the size.
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    // An entry can only sit at its own ordinal
    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: T): Int = indexOf(element)

    override val size: Int get() = entries.size
}
