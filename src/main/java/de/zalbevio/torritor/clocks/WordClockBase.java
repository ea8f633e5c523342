/*
 * Holds the state each word clock shares: a Word-to-text label map, an ordered list of Word
 * groups, and the words currently lit. Subclass constructors fill the first two, and update
 * refills the third. The getters return the live collections themselves, so changes made through
 * them alter this instance.
 */
package de.zalbevio.torritor.clocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import de.zalbevio.torritor.clocks.WordClockView.Word;

public abstract class WordClockBase {
    private final HashMap<Word, String> labels = new HashMap<>();
    private final ArrayList<List<Word>> groups = new ArrayList<>();
    // Words currently lit; callers synchronize on this set.
    private final HashSet<Word> activeWords = new HashSet<>();

    public final HashMap<Word, String> getLabels() {
        return this.labels;
    }

    public final ArrayList<List<Word>> getGroups() {
        return this.groups;
    }

    public final HashSet<Word> getActiveWords() {
        return this.activeWords;
    }

    public abstract void update(int hours, int mins);
}
