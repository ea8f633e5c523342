/*
 * Pins down Messages.timeToText with exact expected strings for each language code. It also checks
 * that the result depends on the language argument, not on the default Locale. The default Locale
 * is captured for each test and restored after it, so a test that changes it cannot affect the
 * others.
 */
package de.zalbevio.torritor

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class MessagesTest {
    /**
     * JUnit builds a fresh instance for each test, so this holds the locale in force just before
     * that test runs.
     */
    private val deviceLocale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(deviceLocale)

    @Test
    fun germanNamesTheComingHourFromTheHalfHourOn() {
        // A full hour keeps the 24-hour form, so 14 stays 14, and hour 1 alone becomes the word
        // ein.
        assertEquals("Es ist 14 Uhr", Messages.timeToText(14, 0, "de"))
        assertEquals("Es ist ein Uhr", Messages.timeToText(1, 0, "de"))
        // Quarter and half texts use 12-hour form. 0:15 gives Viertel nach 12, and from :30 on the
        // next hour is named, so 14:30 is halb 3 and 12:45 is Viertel vor 1.
        assertEquals("Es ist Viertel nach 12", Messages.timeToText(0, 15, "de"))
        assertEquals("Es ist halb 3", Messages.timeToText(14, 30, "de"))
        assertEquals("Es ist Viertel vor 1", Messages.timeToText(12, 45, "de"))
        // Other minutes keep 24-hour form with a minute count, using the singular for exactly 1.
        assertEquals("Es ist 14 Uhr und eine Minute", Messages.timeToText(14, 1, "de"))
        assertEquals("Es ist 14 Uhr und 7 Minuten", Messages.timeToText(14, 7, "de"))
    }

    @Test
    fun englishCountsPastUpToHalfAndThenToTheNextHour() {
        // Full hours use 12-hour form, so 0 becomes 12 and 17 becomes 5, and hour 1 is spelled out
        // as one.
        assertEquals("It is 12 o'clock", Messages.timeToText(0, 0, "en"))
        assertEquals("It is one o'clock", Messages.timeToText(1, 0, "en"))
        assertEquals("It is 5 o'clock", Messages.timeToText(17, 0, "en"))
        assertEquals("It is quarter past 1", Messages.timeToText(13, 15, "en"))
        assertEquals("It is half past 2", Messages.timeToText(14, 30, "en"))
        assertEquals("It is quarter to 1", Messages.timeToText(12, 45, "en"))
        // Up to :30 the current hour is named and after it the next. So 14:40 becomes 20 minutes
        // to 3, since 60 − 40 = 20 and 14 + 1 − 12 = 3.
        assertEquals("It is 10 minutes past 2", Messages.timeToText(14, 10, "en"))
        assertEquals("It is 20 minutes to 3", Messages.timeToText(14, 40, "en"))
    }

    @Test
    fun frenchAndCzechTexts() {
        // French keeps 24-hour form and after :30 counts down from the next hour, so 14:40 gives
        // 15 heures moins 20.
        assertEquals("Il est 14 heures", Messages.timeToText(14, 0, "fr"))
        assertEquals("Il est 14 heures 10", Messages.timeToText(14, 10, "fr"))
        assertEquals("Il est 15 heures moins 20", Messages.timeToText(14, 40, "fr"))
        // Czech full hours: 0 is midnight, 1 uses jedna, 3 takes the plural hodiny with Jsou, and
        // 17 takes hodin.
        assertEquals("Je půlnoc", Messages.timeToText(0, 0, "cz"))
        assertEquals("Je jedna hodina", Messages.timeToText(1, 0, "cz"))
        assertEquals("Jsou 3 hodiny", Messages.timeToText(3, 0, "cz"))
        assertEquals("Je 17 hodin", Messages.timeToText(17, 0, "cz"))
        // Czech has only full hours.
        assertEquals("", Messages.timeToText(17, 5, "cz"))
    }

    @Test
    fun otherLanguagesUseTheDefaultTextsWithSingularForms() {
        // Codes without their own texts, such as es or it, fall back to the default texts. These
        // use the plural only when the count is not 1, yet hour 0 still reads hour, as in 0 hour 5
        // minutes.
        assertEquals("1 hour", Messages.timeToText(1, 0, "es"))
        assertEquals("1 hour 1 minute", Messages.timeToText(1, 1, "es"))
        assertEquals("0 hour 5 minutes", Messages.timeToText(0, 5, "es"))
        assertEquals("5 hours", Messages.timeToText(5, 0, "es"))
        assertEquals("5 hours 1 minute", Messages.timeToText(5, 1, "es"))
        assertEquals("5 hours 7 minutes", Messages.timeToText(5, 7, "es"))
    }

    @Test
    fun eachLanguageKeepsItsTextsOnADeviceSetToAnother() {
        // Switching the default locale between calls must not change the texts for an explicitly
        // given language.
        Locale.setDefault(Locale.FRENCH)
        assertEquals("It is 10 minutes past 2", Messages.timeToText(14, 10, "en"))
        assertEquals("5 hours 7 minutes", Messages.timeToText(5, 7, "es"))
        Locale.setDefault(Locale.GERMAN)
        assertEquals("5 hours", Messages.timeToText(5, 0, "it"))
        assertEquals("It is 20 minutes to 3", Messages.timeToText(14, 40, "en"))
    }
}
