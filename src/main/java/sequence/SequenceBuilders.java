package sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

/**
 * Builders: a is iterator {}, b is sequence {}; the block is a suspend lambda on a SequenceScope.
 */
final class k_2 {
    private k_2() {
    }

    static Iterator a(Function2 block) {
        return kotlin.sequences.SequencesKt.iterator(block);
    }

    static Sequence b(Function2 block) {
        return m_2.wrap(kotlin.sequences.SequencesKt.sequence(block));
    }
}
