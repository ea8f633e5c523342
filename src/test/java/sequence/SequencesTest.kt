/*
 * Calls the SequencesKt functions and EmptySequence from the sequence package and checks each
 * result against what Kotlin's standard sequences give for the same input. Lambdas receive Any?,
 * hence the casts to Int.
 */
package sequence

import kotlin.sequences.SequenceScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SequencesTest {
    private val oneTwoThree = SequencesKt.sequenceOf(1, 2, 3)

    @Test
    fun operationsForwardToKotlin() {
        // as binds tighter than * and %, so each lambda casts first and then computes.
        assertEquals(listOf(2, 4, 6), SequencesKt.toList(SequencesKt.map(oneTwoThree) { it as Int * 2 }))
        assertEquals(listOf(1, 3), SequencesKt.toList(SequencesKt.filter(oneTwoThree) { it as Int % 2 == 1 }))
        // Taking two and repeating each gives 1, 1, 2, 2.
        assertEquals(listOf(1, 1, 2, 2), SequencesKt.toList(SequencesKt.flatMap(SequencesKt.take(oneTwoThree, 2)) { SequencesKt.sequenceOf(it, it) }))
        assertEquals(3, SequencesKt.count(oneTwoThree))
        assertEquals(2, SequencesKt.elementAt(oneTwoThree, 1))
        assertEquals(1, SequencesKt.first(oneTwoThree))
        assertTrue(SequencesKt.contains(oneTwoThree, 3))
        assertEquals(listOf(1, 2, 3), SequencesKt.asIterable(oneTwoThree).toList())
        val seen = ArrayList<Any?>()
        SequencesKt.toList(SequencesKt.onEach(oneTwoThree) { seen.add(it) })
        assertEquals(listOf(1, 2, 3), seen)
        // Doubling from 1 never ends, so take(3) is what stops it at 1, 2, 4.
        assertEquals(listOf(1, 2, 4), SequencesKt.toList(SequencesKt.take(SequencesKt.generateSequence(1) { it as Int * 2 }, 3)))
    }

    @Test
    fun joinToStringTakesKotlinsDefaultsForTheMaskedArguments() {
        // Each set bit in the mask makes that argument take its default: 0x3f covers all six, so
        // nulls and zeros give the default separator; 0x30 keeps "-", "<", ">" and limit 2 and
        // defaults only the truncation mark and the transform, giving "<1-2-...>".
        assertEquals("1, 2, 3", SequencesKt.joinToString(oneTwoThree, null, null, null, 0, null, null, 0x3f, null))
        assertEquals("<1-2-...>", SequencesKt.joinToString(oneTwoThree, "-", "<", ">", 2, null, null, 0x30, null))
    }

    @Test
    fun emptyAndOnceOnlySequences() {
        assertSame(EmptySequence.INSTANCE, SequencesKt.emptySequence())
        assertFalse(SequencesKt.emptySequence().iterator().hasNext())
        // The once-only wrapper allows one iteration; a second iterator call throws
        // IllegalStateException.
        val once = SequencesKt.constrainOnce(SequencesKt.asSequence(listOf(1).iterator()))
        assertEquals(listOf(1), SequencesKt.toList(once))
        assertTrue(runCatching { once.iterator() }.exceptionOrNull() is IllegalStateException)
        var n = 0
        // With no seed, each element comes from calling the block, so the first two are 0 and 1.
        assertEquals(listOf(0, 1), SequencesKt.toList(SequencesKt.take(SequencesKt.generateSequence { n++ }, 2)))
    }

    @Test
    fun theBuildersYieldWhatTheBlockYields() {
        val block: suspend SequenceScope<Any?>.() -> Unit = { yield("a"); yield("b") }
        // The facade takes the block as a two-argument function, so the suspending block is cast
        // to that type; both builders must yield "a" then "b".
        assertEquals(listOf("a", "b"), SequencesKt.toList(SequencesKt.sequence(block as (Any?, Any?) -> Any?)))
        assertEquals(listOf("a", "b"), SequencesKt.iterator(block as (Any?, Any?) -> Any?).asSequence().toList())
    }
}
