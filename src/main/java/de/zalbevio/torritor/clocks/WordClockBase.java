package de.zalbevio.torritor.clocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class WordClockBase {
    private final HashMap labels = new HashMap();
    private final ArrayList groups = new ArrayList();
    // Words currently lit; callers synchronize on this set.
    private final HashSet activeWords = new HashSet();

    public final HashMap getLabels() {
        return this.labels;
    }

    public final ArrayList getGroups() {
        return this.groups;
    }

    public final HashSet getActiveWords() {
        return this.activeWords;
    }

    /**
     * Subclasses clear and refill activeWords while holding its lock, so a synchronized reader
     * sees a complete set.
     */
    public abstract void update(int hours, int mins);
}
