/*
 * A List subtype that adds no members of its own.
 */
package app.enums

interface EnumList<T> : List<T>
