package sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

/**
 * Builders: iterator {} and sequence {}; the block is a suspend lambda on a SequenceScope.
 */
final class SequenceBuilders {
    private SequenceBuilders() {
    }

    static Iterator iterator(Function2 block) {
        return kotlin.sequences.SequencesKt.iterator(block);
    }

    static Sequence sequence(Function2 block) {
        return SequenceSources.wrap(kotlin.sequences.SequencesKt.sequence(block));
    }
}
