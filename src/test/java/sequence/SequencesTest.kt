package sequence

import kotlin.sequences.SequenceScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SequencesTest {
    private val oneTwoThree = SequencesKt.h(1, 2, 3)

    @Test
    fun operationsForwardToKotlin() {
        assertEquals(listOf(2, 4, 6), SequencesKt.z(SequencesKt.w(oneTwoThree) { it as Int * 2 }))
        assertEquals(listOf(1, 3), SequencesKt.z(SequencesKt.n(oneTwoThree) { it as Int % 2 == 1 }))
        assertEquals(listOf(1, 1, 2, 2), SequencesKt.z(SequencesKt.r(SequencesKt.y(oneTwoThree, 2)) { SequencesKt.h(it, it) }))
        assertEquals(3, SequencesKt.k(oneTwoThree))
        assertEquals(2, SequencesKt.l(oneTwoThree, 1))
        assertEquals(1, SequencesKt.q(oneTwoThree))
        assertTrue(SequencesKt.j(oneTwoThree, 3))
        assertEquals(listOf(1, 2, 3), SequencesKt.i(oneTwoThree).toList())
        val seen = ArrayList<Any?>()
        SequencesKt.z(SequencesKt.x(oneTwoThree) { seen.add(it) })
        assertEquals(listOf(1, 2, 3), seen)
        assertEquals(listOf(1, 2, 4), SequencesKt.z(SequencesKt.y(SequencesKt.f(1) { it as Int * 2 }, 3)))
    }

    @Test
    fun joinToStringTakesKotlinsDefaultsForTheMaskedArguments() {
        assertEquals("1, 2, 3", SequencesKt.v(oneTwoThree, null, null, null, 0, null, null, 0x3f, null))
        assertEquals("<1-2-...>", SequencesKt.v(oneTwoThree, "-", "<", ">", 2, null, null, 0x30, null))
    }

    @Test
    fun emptyAndOnceOnlySequences() {
        assertSame(EmptySequence.a, SequencesKt.e())
        assertFalse(SequencesKt.e().iterator().hasNext())
        val once = SequencesKt.d(SequencesKt.c(listOf(1).iterator()))
        assertEquals(listOf(1), SequencesKt.z(once))
        assertTrue(runCatching { once.iterator() }.exceptionOrNull() is IllegalStateException)
        var n = 0
        assertEquals(listOf(0, 1), SequencesKt.z(SequencesKt.y(SequencesKt.g { n++ }, 2)))
    }

    @Test
    fun theBuildersYieldWhatTheBlockYields() {
        val block: suspend SequenceScope<Any?>.() -> Unit = { yield("a"); yield("b") }
        assertEquals(listOf("a", "b"), SequencesKt.z(SequencesKt.b(block as (Any?, Any?) -> Any?)))
        assertEquals(listOf("a", "b"), SequencesKt.a(block as (Any?, Any?) -> Any?).asSequence().toList())
    }
}
