package sequence;

import java.util.Iterator;

import java.util.Collections;

/**
 * The private constructor makes a the only instance.
 */
final class EmptySequence implements Sequence, IndexedSequence {
    public static final EmptySequence a;

    private EmptySequence() {
    }

    @Override
    public EmptySequence drop(int n) {
        return this;
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    static {
        a = new EmptySequence();
    }
}
