/*
 * Checks small library helpers directly, with no activity and no Robolectric runner. Each test
 * builds its subject in place and asserts on returned values or side effects. The helpers covered
 * are enum entry lists, line sequences from a reader, IntRange equality, safe casts, the Random
 * source, suppressed exceptions and the main activity's menu actions.
 */
package app

import androidx.compose.runtime.mutableStateOf
import app.enums.enumEntries
import app.random.ThreadLocalRandomSource
import app.reader.asSequence
import app.suppression.AndroidSuppressStrategy
import castutil.safeCastTo
import de.zalbevio.torritor.jc.TorritorActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import ranges.IntRange
import settings.AnnounceMode
import java.util.concurrent.ThreadLocalRandom

class LibraryPartsTest {
    @Test
    fun enumEntriesFindEachEntryAtItsOrdinal() {
        // values() comes in ordinal order, so each entry sits at its ordinal: Speak at 0,
        // BellAndSpeak at 1 and Church at 2.
        val entries = enumEntries(AnnounceMode.values())
        assertEquals(3, entries.size)
        assertEquals(AnnounceMode.Church, entries[2])
        assertEquals(1, entries.indexOf(AnnounceMode.BellAndSpeak))
        assertTrue(entries.contains(AnnounceMode.Speak))
        // An array not in ordinal order finds nothing out of place.
        val shuffled = enumEntries(arrayOf(AnnounceMode.Church, AnnounceMode.Speak))
        // Church stands at index 0 but has ordinal 2, and Speak stands at index 1 but has ordinal
        // 0, so neither lookup finds a match.
        assertEquals(-1, shuffled.lastIndexOf(AnnounceMode.Church))
        assertFalse(shuffled.contains(AnnounceMode.Speak))
        // Index 3 is one past the last of the three entries.
        assertEquals("IndexOutOfBoundsException", runCatching { entries[3] }.exceptionOrNull()!!.javaClass.simpleName)
    }

    @Test
    fun aReaderSequenceReadsItsLinesOnce() {
        // The reader yields one string per line without the line breaks.
        val lines = "one\ntwo\n".reader().buffered().asSequence()
        assertEquals(listOf("one", "two"), lines.toList())
        // A second pass throws IllegalStateException instead of returning an empty list.
        assertTrue(runCatching { lines.toList() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun emptyIntRangesAreEqualWhateverTheirBounds() {
        // 5..2 starts after its end, so it is empty, equals EMPTY and has the same hash code.
        assertEquals(IntRange.EMPTY, IntRange(5, 2))
        assertEquals(IntRange(5, 2).hashCode(), IntRange.EMPTY.hashCode())
        assertTrue(IntRange(5, 2).isEmpty())
        // Non-empty ranges compare by both bounds, so a different end alone makes them unequal.
        assertFalse(IntRange(1, 3) == IntRange(1, 4))
        // The end bound is inclusive: 3 is contained and 4 is not.
        assertTrue(IntRange(1, 3).contains(3) && !IntRange(1, 3).contains(4))
        assertEquals(1, IntRange(1, 3).start)
        assertEquals(3, IntRange(1, 3).endInclusive)
    }

    @Test
    fun safeCastsGiveNullForOtherTypes() {
        // The value itself comes back when it is an instance of the class; an Int gives null, and
        // null gives null as well.
        assertEquals("x", String::class.safeCastTo("x"))
        assertNull(String::class.safeCastTo(1))
        assertNull(String::class.safeCastTo(null))
    }

    @Test
    fun theRandomSourceIsTheCallingThreadsOwn() {
        // assertSame requires the very object that ThreadLocalRandom.current() returns, not a new
        // Random.
        assertSame(ThreadLocalRandom.current(), ThreadLocalRandomSource().defaultRandom())
    }

    @Test
    fun suppressedExceptionsAreAdded() {
        val cause = Exception("cause")
        val other = Exception("other")
        object : AndroidSuppressStrategy() {}.addSuppressed(cause, other)
        // addSuppressed attaches other to cause, so cause lists exactly that one suppressed
        // exception.
        assertSame(other, cause.suppressed.single())
    }

    @Test
    fun theMenuActionsToggleOnlyWhenEnabled() {
        val expanded = mutableStateOf(false)
        // With false as the first argument, invoking the action leaves expanded unchanged.
        TorritorActivity2.ToggleExpandedAction(false, expanded)()
        assertFalse(expanded.value)
        // With true, the same action flips expanded from false to true.
        TorritorActivity2.ToggleExpandedAction(true, expanded)()
        assertTrue(expanded.value)
        // Dismiss sets expanded back to false.
        TorritorActivity2.DismissMenuAction(expanded)()
        assertFalse(expanded.value)
    }
}
