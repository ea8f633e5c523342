/*
 * Builds the set of German words a word clock lights for a given hour and minute, in five-minute
 * steps. The constructor fills the inherited labels and groups once. Each call to update clears
 * and refills the inherited active-word set while holding its lock, always adding ES IST and, for
 * non-negative hours, one hour word. Unlike the English clock, it names the coming hour from
 * minute 29 on. HALB stands alone without NACH or VOR, and MINUTEN is left out for VIERTEL and
 * HALB.
 */
package de.zalbevio.torritor.clocks;

import java.util.Arrays;
import java.util.HashSet;

import de.zalbevio.torritor.clocks.WordClockView.Word;

public final class GermanWordClock extends WordClockBase {

    /**
     * H1OCLOCK (EIN) and H1 (EINS) are separate keys so the full hour can read EIN UHR while other
     * times use EINS; FÜNF and ZEHN are each stored twice, once as a minute word and once as an
     * hour word.
     */
    public GermanWordClock() {
        this.getLabels().put(Word.IT_IS, "ES IST");
        this.getLabels().put(Word.MINS, "MINUTEN");
        this.getLabels().put(Word.M5, "FÜNF");
        this.getLabels().put(Word.M10, "ZEHN");
        this.getLabels().put(Word.M15, "VIERTEL");
        this.getLabels().put(Word.M20, "ZWANZIG");
        this.getLabels().put(Word.HALF, "HALB");
        this.getLabels().put(Word.TO, "VOR");
        this.getLabels().put(Word.PAST, "NACH");
        this.getLabels().put(Word.H1OCLOCK, "EIN");
        this.getLabels().put(Word.H1, "EINS");
        this.getLabels().put(Word.H2, "ZWEI");
        this.getLabels().put(Word.H3, "DREI");
        this.getLabels().put(Word.H4, "VIER");
        this.getLabels().put(Word.H5, "FÜNF");
        this.getLabels().put(Word.H6, "SECHS");
        this.getLabels().put(Word.H7, "SIEBEN");
        this.getLabels().put(Word.H8, "ACHT");
        this.getLabels().put(Word.H9, "NEUN");
        this.getLabels().put(Word.H10, "ZEHN");
        this.getLabels().put(Word.H11, "ELF");
        this.getLabels().put(Word.H12, "ZWÖLF");
        this.getLabels().put(Word.OCLOCK, "UHR");
        this.getLabels().put(Word.AND, "UND");
        // Each of the 24 labelled words appears in exactly one of these 8 lists, kept in insertion
        // order.
        this.getGroups().add(Arrays.asList(Word.IT_IS, Word.HALF, Word.M10));
        this.getGroups().add(Arrays.asList(Word.M15, Word.M5, Word.AND));
        this.getGroups().add(Arrays.asList(Word.M20, Word.MINS));
        this.getGroups().add(Arrays.asList(Word.TO, Word.PAST, Word.H1OCLOCK, Word.H1));
        this.getGroups().add(Arrays.asList(Word.H2, Word.H3, Word.H4));
        this.getGroups().add(Arrays.asList(Word.H5, Word.H6, Word.H7));
        this.getGroups().add(Arrays.asList(Word.H8, Word.H9, Word.H10));
        this.getGroups().add(Arrays.asList(Word.H11, Word.H12, Word.OCLOCK));
    }

    @Override
    public void update(int hours, int min) {
        // From the half hour on ("HALB"), the coming hour is named.
        int hoursToPrint = min >= 29 ? hours + 1 : hours;
        // Worked: 2:29 gives 3 and lights HALB and DREI; 12:45 gives 13 % 12 = 1 and lights
        // VIERTEL, VOR and EINS; a negative hours value matches no case and lights no hour word.
        int hour12 = hoursToPrint % 12;
        HashSet<Word> words = this.getActiveWords();
        // Holding the set's lock while clearing and refilling keeps readers that lock it from
        // seeing a partial result.
        synchronized(words) {
            this.getActiveWords().clear();
            this.getActiveWords().add(Word.IT_IS);
            switch(hour12) {
                case 0:
                    this.getActiveWords().add(Word.H12);
                    break;
                case 1:
                    // For hour one the word depends on the minute: inside 3 to 58 it is EINS,
                    // otherwise EIN, so 1:00 reads EIN UHR, and so does 12:59, because its hour
                    // was advanced to 1.
                    if (3 <= min && min < 59) {
                        this.getActiveWords().add(Word.H1);
                    } else {
                        this.getActiveWords().add(Word.H1OCLOCK);
                    }
                    break;
                case 2:
                    this.getActiveWords().add(Word.H2);
                    break;
                case 3:
                    this.getActiveWords().add(Word.H3);
                    break;
                case 4:
                    this.getActiveWords().add(Word.H4);
                    break;
                case 5:
                    this.getActiveWords().add(Word.H5);
                    break;
                case 6:
                    this.getActiveWords().add(Word.H6);
                    break;
                case 7:
                    this.getActiveWords().add(Word.H7);
                    break;
                case 8:
                    this.getActiveWords().add(Word.H8);
                    break;
                case 9:
                    this.getActiveWords().add(Word.H9);
                    break;
                case 10:
                    this.getActiveWords().add(Word.H10);
                    break;
                case 11:
                    this.getActiveWords().add(Word.H11);
                    break;
                case 12:
                    this.getActiveWords().add(Word.H12);
            }

            // Minutes 0 to 2 and 59 light only UHR next to the hour, with no NACH or VOR.
            if (3 <= min && min < 59) {
                // Before the half hour: 3 to 9 FÜNF, 10 to 14 ZEHN, 15 to 19 VIERTEL, 20 to 24
                // ZWANZIG, 25 to 28 ZWANZIG UND FÜNF, each with NACH; every band except VIERTEL
                // also lights MINUTEN.
                if (min < 29) {
                    if (min > 24) {
                        this.getActiveWords().add(Word.M20);
                        this.getActiveWords().add(Word.AND);
                        this.getActiveWords().add(Word.M5);
                        this.getActiveWords().add(Word.MINS);
                    } else if (min > 19) {
                        this.getActiveWords().add(Word.M20);
                        this.getActiveWords().add(Word.MINS);
                    } else if (min > 14) {
                        this.getActiveWords().add(Word.M15);
                    } else if (min > 9) {
                        this.getActiveWords().add(Word.M10);
                        this.getActiveWords().add(Word.MINS);
                    } else {
                        this.getActiveWords().add(Word.M5);
                        this.getActiveWords().add(Word.MINS);
                    }

                    this.getActiveWords().add(Word.PAST);
                } else {
                    // 29 to 33 lights only HALB with the already advanced hour; from 34 the bands
                    // mirror the first half with VOR, so 2:36 lights ZWANZIG, UND, FÜNF, MINUTEN,
                    // VOR and DREI.
                    if (min > 33) {
                        if (min > 54) {
                            this.getActiveWords().add(Word.M5);
                            this.getActiveWords().add(Word.MINS);
                        } else if (min > 49) {
                            this.getActiveWords().add(Word.M10);
                            this.getActiveWords().add(Word.MINS);
                        } else if (min > 44) {
                            this.getActiveWords().add(Word.M15);
                        } else if (min > 39) {
                            this.getActiveWords().add(Word.M20);
                            this.getActiveWords().add(Word.MINS);
                        } else if (min > 33) {
                            this.getActiveWords().add(Word.M20);
                            this.getActiveWords().add(Word.AND);
                            this.getActiveWords().add(Word.M5);
                            this.getActiveWords().add(Word.MINS);
                        }

                        this.getActiveWords().add(Word.TO);
                    } else {
                        this.getActiveWords().add(Word.HALF);
                    }
                }
            } else {
                this.getActiveWords().add(Word.OCLOCK);
            }
        }
    }
}
