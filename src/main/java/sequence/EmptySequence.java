package sequence;

import java.util.Iterator;

import k0.e0_2;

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
        return e0_2.f;
    }

    static {
        a = new EmptySequence();
    }
}
