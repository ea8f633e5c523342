/*
 * Plain JVM tests feed hours and minutes to the English and German word clocks and compare the set
 * of lit words, pinning where each minute band begins and which hour is named. The helper calls
 * update and then copies activeWords into a set, so word order and repeats are ignored.
 */
package de.zalbevio.torritor.clocks

import de.zalbevio.torritor.clocks.WordClockView.Word
import de.zalbevio.torritor.clocks.WordClockView.Word.*
import org.junit.Assert.assertEquals
import org.junit.Test

class WordClockTest {
    private fun WordClockBase.at(hour: Int, minute: Int): Set<Word> {
        update(hour, minute)
        return activeWords.toSet()
    }

    @Test
    fun englishMinuteBands() {
        val clock = EnglishWordClock()
        // Times round to the nearest five minutes: 10:02 stays on the hour, 10:03 is five past,
        // 10:34 is twenty-five to eleven and 10:59 is eleven o'clock.
        assertEquals(setOf(IT_IS, H10, OCLOCK), clock.at(10, 2))
        assertEquals(setOf(IT_IS, M5, MINS, PAST, H10), clock.at(10, 3))
        assertEquals(setOf(IT_IS, M20, M5, MINS, PAST, H10), clock.at(10, 25))
        assertEquals(setOf(IT_IS, HALF, PAST, MINS, H10), clock.at(10, 31))
        assertEquals(setOf(IT_IS, M20, M5, MINS, TO, H11), clock.at(10, 34))
        assertEquals(setOf(IT_IS, M20, MINS, TO, H12), clock.at(11, 40))
        assertEquals(setOf(IT_IS, H11, OCLOCK), clock.at(10, 59))
    }

    @Test
    fun germanMinuteBands() {
        val clock = GermanWordClock()
        // One o'clock uses its own hour word H1OCLOCK, 13:05 names hour one, and 23:59 rounds up
        // to twelve o'clock.
        assertEquals(setOf(IT_IS, H1OCLOCK, OCLOCK), clock.at(1, 0))
        assertEquals(setOf(IT_IS, M5, MINS, PAST, H1), clock.at(13, 5))
        assertEquals(setOf(IT_IS, M15, PAST, H10), clock.at(10, 15))
        assertEquals(setOf(IT_IS, M20, AND, M5, MINS, PAST, H10), clock.at(10, 25))
        assertEquals(setOf(IT_IS, HALF, H11), clock.at(10, 31))
        assertEquals(setOf(IT_IS, M15, TO, H11), clock.at(10, 45))
        assertEquals(setOf(IT_IS, H12, OCLOCK), clock.at(23, 59))
    }
}
