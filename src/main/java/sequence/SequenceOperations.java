package sequence;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

/**
 * Operations: i asIterable, j contains, k count, l elementAt, n filter, q first, r flatMap,
 * v joinToString, w map, x onEach, y take, z toList.
 */
abstract class o_2 {
    static Iterable i(Sequence sequence) {
        return SequencesKt.asIterable(m_2.unwrap(sequence));
    }

    static boolean j(Sequence sequence, Object element) {
        return SequencesKt.contains(m_2.unwrap(sequence), element);
    }

    static int k(Sequence sequence) {
        return SequencesKt.count(m_2.unwrap(sequence));
    }

    static Object l(Sequence sequence, int index) {
        return SequencesKt.elementAt(m_2.unwrap(sequence), index);
    }

    static Sequence n(Sequence sequence, Function1 predicate) {
        return m_2.wrap(SequencesKt.filter(m_2.unwrap(sequence), predicate));
    }

    static Object q(Sequence sequence) {
        return SequencesKt.first(m_2.unwrap(sequence));
    }

    /**
     * transform gives a Sequence of this package for each element.
     */
    static Sequence r(Sequence sequence, Function1 transform) {
        return m_2.wrap(SequencesKt.flatMap(m_2.unwrap(sequence),
                element -> m_2.unwrap((Sequence) transform.invoke(element))));
    }

    /**
     * Each set bit of mask leaves its argument at Kotlin's default: 1 separator ", ", 2 prefix "",
     * 4 postfix "", 8 limit -1, 16 truncated "...", 32 transform null. marker is not read.
     */
    static String v(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int mask, Object marker) throws IOException {
        return SequencesKt.joinToString(m_2.unwrap(sequence),
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    static Sequence w(Sequence sequence, Function1 transform) {
        return m_2.wrap(SequencesKt.map(m_2.unwrap(sequence), transform));
    }

    static Sequence x(Sequence sequence, Function1 action) {
        return m_2.wrap(SequencesKt.onEach(m_2.unwrap(sequence), action));
    }

    static Sequence y(Sequence sequence, int n) {
        return m_2.wrap(SequencesKt.take(m_2.unwrap(sequence), n));
    }

    static List z(Sequence sequence) {
        return SequencesKt.toList(m_2.unwrap(sequence));
    }
}
