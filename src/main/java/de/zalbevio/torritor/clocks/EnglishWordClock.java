/*
 * Turns an hour and minute into the set of English words a word clock lights, rounding the minute
 * into five-minute phrases. The constructor fills the inherited label map and group lists once.
 * Each call to update then clears and refills the inherited active-word set while holding that
 * set's lock. It always adds IT_IS, one hour word for non-negative hours, and either a minute
 * phrase with MINUTES or O'CLOCK.
 */
package de.zalbevio.torritor.clocks;

import java.util.Arrays;
import java.util.HashSet;

import de.zalbevio.torritor.clocks.WordClockView.Word;

public final class EnglishWordClock extends WordClockBase {

    /**
     * FIVE and TEN are each stored twice because the minute words and hour words are separate keys
     * that light independently.
     */
    public EnglishWordClock() {
        this.getLabels().put(Word.IT_IS, "It's");
        this.getLabels().put(Word.MINS, "MINUTES");
        this.getLabels().put(Word.M5, "FIVE");
        this.getLabels().put(Word.M10, "TEN");
        this.getLabels().put(Word.M15, "QUARTER");
        this.getLabels().put(Word.M20, "TWENTY");
        this.getLabels().put(Word.HALF, "HALF");
        this.getLabels().put(Word.TO, "TO");
        this.getLabels().put(Word.PAST, "PAST");
        this.getLabels().put(Word.H1, "ONE");
        this.getLabels().put(Word.H2, "TWO");
        this.getLabels().put(Word.H3, "THREE");
        this.getLabels().put(Word.H4, "FOUR");
        this.getLabels().put(Word.H5, "FIVE");
        this.getLabels().put(Word.H6, "SIX");
        this.getLabels().put(Word.H7, "SEVEN");
        this.getLabels().put(Word.H8, "EIGHT");
        this.getLabels().put(Word.H9, "NINE");
        this.getLabels().put(Word.H10, "TEN");
        this.getLabels().put(Word.H11, "ELEVEN");
        this.getLabels().put(Word.H12, "TWELVE");
        this.getLabels().put(Word.OCLOCK, "O'CLOCK");
        // Groups are kept in this insertion order, and every labelled Word appears in exactly one
        // list, 22 words across 8 lists.
        this.getGroups().add(Arrays.asList(Word.IT_IS, Word.HALF, Word.M10));
        this.getGroups().add(Arrays.asList(Word.M15, Word.M20));
        this.getGroups().add(Arrays.asList(Word.M5, Word.MINS, Word.TO));
        this.getGroups().add(Arrays.asList(Word.PAST, Word.H1, Word.H3));
        this.getGroups().add(Arrays.asList(Word.H2, Word.H4, Word.H5));
        this.getGroups().add(Arrays.asList(Word.H6, Word.H7, Word.H8));
        this.getGroups().add(Arrays.asList(Word.H9, Word.H10, Word.H11));
        this.getGroups().add(Arrays.asList(Word.H12, Word.OCLOCK));
    }

    @Override
    public void update(int hours, int min) {
        // Once the display switches to "... TO", the coming hour is named.
        int hoursToPrint = min > 33 ? hours + 1 : hours;
        // Worked: 11:40 gives 12 % 12 = 0 and 23:50 gives 24 % 12 = 0, so both light TWELVE via
        // case 0; a negative hours value leaves a negative remainder that matches no case, so no
        // hour word is lit.
        int hour12 = hoursToPrint % 12;
        HashSet<Word> words = this.getActiveWords();
        // Clearing and refilling happen under the set's own lock, so a reader that locks the same
        // set sees either the old words or the complete new ones, never a half-built set.
        synchronized(words) {
            this.getActiveWords().clear();
            this.getActiveWords().add(Word.IT_IS);
            switch(hour12) {
                case 0:
                    this.getActiveWords().add(Word.H12);
                    break;
                case 1:
                    this.getActiveWords().add(Word.H1);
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

            // Minutes 59 and 0 to 2 fall outside this range and read as O'CLOCK; at 59 the hour
            // was already advanced above, so 2:59 lights It's, THREE and O'CLOCK.
            if (3 <= min && min < 59) {
                // Before the half hour each band rounds to five-minute steps: 3 to 9 FIVE, 10 to
                // 14 TEN, 15 to 19 QUARTER, 20 to 24 TWENTY, 25 to 28 TWENTY plus FIVE, each
                // followed by PAST.
                if (min < 29) {
                    if (min > 24) {
                        this.getActiveWords().add(Word.M20);
                        this.getActiveWords().add(Word.M5);
                    } else if (min > 19) {
                        this.getActiveWords().add(Word.M20);
                    } else if (min > 14) {
                        this.getActiveWords().add(Word.M15);
                    } else if (min > 9) {
                        this.getActiveWords().add(Word.M10);
                    } else {
                        this.getActiveWords().add(Word.M5);
                    }

                    this.getActiveWords().add(Word.PAST);
                } else {
                    // 29 to 33 reads HALF PAST with the current hour; from 34 on the coming hour
                    // is named with TO, so 2:34 lights TWENTY, FIVE, MINUTES, TO and THREE, and
                    // 2:55 lights FIVE, MINUTES, TO and THREE.
                    if (min > 33) {
                        if (min > 54) {
                            this.getActiveWords().add(Word.M5);
                        } else if (min > 49) {
                            this.getActiveWords().add(Word.M10);
                        } else if (min > 44) {
                            this.getActiveWords().add(Word.M15);
                        } else if (min > 39) {
                            this.getActiveWords().add(Word.M20);
                        } else if (min > 33) {
                            this.getActiveWords().add(Word.M20);
                            this.getActiveWords().add(Word.M5);
                        }

                        this.getActiveWords().add(Word.TO);
                    } else {
                        this.getActiveWords().add(Word.HALF);
                        this.getActiveWords().add(Word.PAST);
                    }
                }

                // MINUTES is added for every minute phrase in this branch, QUARTER and HALF
                // included.
                this.getActiveWords().add(Word.MINS);
            } else {
                this.getActiveWords().add(Word.OCLOCK);
            }
        }
    }
}
