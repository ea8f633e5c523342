/*
 * Shared sequence with no elements: iterating it yields nothing, and dropping any count, even zero
 * or negative, returns this same instance.
 */
package sequence;

import java.util.Iterator;

import java.util.Collections;

/**
 * The private constructor makes INSTANCE the only instance.
 */
final class EmptySequence implements Sequence, IndexedSequence {
    public static final EmptySequence INSTANCE;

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
        INSTANCE = new EmptySequence();
    }
}
