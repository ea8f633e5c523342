/*
 * Turns a buffered reader into a lazy sequence of its lines, reading one line ahead only when
 * hasNext asks.
 */
package app.reader

import java.io.BufferedReader

internal class ReaderSequence(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        private var nextValue: String? = null
        // Set once readLine returns null, so the reader is not read again after its end.
        private var done = false

        override fun hasNext(): Boolean {
            if (nextValue == null && !done) {
                nextValue = reader.readLine()
                if (nextValue == null) done = true
            }
            return nextValue != null
        }

        override fun next(): String {
            if (!hasNext()) { throw NoSuchElementException() }
            val answer = nextValue
            // Clearing the slot makes the next hasNext read a fresh line.
            nextValue = null
            return answer!!
        }
    }
}
