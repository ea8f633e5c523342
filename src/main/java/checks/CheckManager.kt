/*
 * An empty class with no members, constructor body or state.
 */
package checks

class CheckManager
