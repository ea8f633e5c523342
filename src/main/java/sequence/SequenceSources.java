/*
 * Converts between this package's Sequence and kotlin.sequences.Sequence, and builds new sequences
 * from Kotlin's factories. wrap and unwrap both return a lambda that forwards iterator() to the
 * given sequence. A conversion therefore copies no elements and keeps the source's laziness and
 * any once-only limit.
 */
package sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Sources: asSequence, constrainOnce, emptySequence, the two generateSequence forms and sequenceOf.
 * The work is Kotlin's; each kind of Sequence wraps the other.
 */
final class SequenceSources {
    private SequenceSources() {
    }

    /**
     * A round trip through unwrap and wrap adds one forwarding layer each time instead of
     * returning the original object.
     */
    static Sequence wrap(kotlin.sequences.Sequence<?> sequence) {
        return sequence::iterator;
    }

    static kotlin.sequences.Sequence<Object> unwrap(Sequence sequence) {
        return sequence::iterator;
    }

    static Sequence asSequence(Iterator iterator) {
        return wrap(kotlin.sequences.SequencesKt.asSequence(iterator));
    }

    /**
     * Kotlin's result throws IllegalStateException on a second iterator() call, and the wrapper
     * keeps that because it calls through every time.
     */
    static Sequence constrainOnce(Sequence sequence) {
        return wrap(kotlin.sequences.SequencesKt.constrainOnce(unwrap(sequence)));
    }

    static Sequence emptySequence() {
        return EmptySequence.INSTANCE;
    }

    /**
     * Yields seed, then next applied to the previous value until next returns null; a null seed
     * gives an empty sequence.
     */
    static Sequence generateSequence(Object seed, Function1 next) {
        return wrap(kotlin.sequences.SequencesKt.generateSequence(seed, next));
    }

    /**
     * Calls next for each element until it returns null; Kotlin limits this form to a single
     * iteration.
     */
    static Sequence generateSequence(Function0 next) {
        return wrap(kotlin.sequences.SequencesKt.generateSequence(next));
    }

    static Sequence sequenceOf(Object... elements) {
        return wrap(kotlin.sequences.SequencesKt.sequenceOf(elements));
    }
}
