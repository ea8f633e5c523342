/*
 * Wraps an enum's entries array in a read-only list that finds entries by ordinal.
 */
package app.enums

fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumList<T> =
    EnumEntriesList(entries)
