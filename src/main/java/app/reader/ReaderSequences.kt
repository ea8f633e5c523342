/*
 * Exposes a reader's lines as a sequence that can be iterated only once.
 */
package app.reader

import java.io.BufferedReader

public fun BufferedReader.asSequence(): Sequence<String> {
    return ReaderSequence(this).constrainOnce()
}
