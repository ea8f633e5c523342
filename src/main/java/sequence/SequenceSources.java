package sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Sources: c asSequence, d constrainOnce, e emptySequence, f and g generateSequence, h sequenceOf.
 * The work is Kotlin's; each kind of Sequence wraps the other.
 */
final class m_2 {
    private m_2() {
    }

    static Sequence wrap(kotlin.sequences.Sequence<?> sequence) {
        return sequence::iterator;
    }

    static kotlin.sequences.Sequence<Object> unwrap(Sequence sequence) {
        return sequence::iterator;
    }

    static Sequence c(Iterator iterator) {
        return wrap(kotlin.sequences.SequencesKt.asSequence(iterator));
    }

    static Sequence d(Sequence sequence) {
        return wrap(kotlin.sequences.SequencesKt.constrainOnce(unwrap(sequence)));
    }

    static Sequence e() {
        return EmptySequence.a;
    }

    static Sequence f(Object seed, Function1 next) {
        return wrap(kotlin.sequences.SequencesKt.generateSequence(seed, next));
    }

    static Sequence g(Function0 next) {
        return wrap(kotlin.sequences.SequencesKt.generateSequence(next));
    }

    static Sequence h(Object... elements) {
        return wrap(kotlin.sequences.SequencesKt.sequenceOf(elements));
    }
}
