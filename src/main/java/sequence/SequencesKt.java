package sequence;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Every method only forwards its arguments unchanged to k_2, m_2 or o_2 and returns their result,
 * so null handling and exceptions come from there.
 */
public abstract class SequencesKt extends o_2 {
    public static Iterator a(kotlin.jvm.functions.Function2 block) {
        return k_2.a(block);
    }

    public static Sequence b(kotlin.jvm.functions.Function2 block) {
        return k_2.b(block);
    }

    public static Sequence c(Iterator iterator) {
        return m_2.c(iterator);
    }

    public static Sequence d(Sequence sequence) {
        return m_2.d(sequence);
    }

    public static Sequence e() {
        return m_2.e();
    }

    public static Sequence f(Object seed, kotlin.jvm.functions.Function1 next) {
        return m_2.f(seed, next);
    }

    public static Sequence g(kotlin.jvm.functions.Function0 next) {
        return m_2.g(next);
    }

    public static Sequence h(Object... elements) {
        return m_2.h(elements);
    }

    public static Iterable i(Sequence sequence) {
        // The o_2 qualifier is needed: an unqualified i(sequence) here would call this method
        // itself and recurse without end.
        return o_2.i(sequence);
    }

    public static boolean j(Sequence sequence, Object element) {
        return o_2.j(sequence, element);
    }

    public static int k(Sequence sequence) {
        return o_2.k(sequence);
    }

    public static Object l(Sequence sequence, int index) {
        return o_2.l(sequence, index);
    }

    public static Sequence n(Sequence sequence, kotlin.jvm.functions.Function1 predicate) {
        return o_2.n(sequence, predicate);
    }

    public static Object q(Sequence sequence) {
        return o_2.q(sequence);
    }

    public static Sequence r(Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        return o_2.r(sequence, transform);
    }

    /**
     * v declares the checked IOException, so callers must catch or declare it; mask and marker
     * pass through uninterpreted.
     */
    public static String v(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object marker) throws IOException {
        return o_2.v(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Sequence w(Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        return o_2.w(sequence, transform);
    }

    public static Sequence x(Sequence sequence, kotlin.jvm.functions.Function1 action) {
        return o_2.x(sequence, action);
    }

    public static Sequence y(Sequence sequence, int n) {
        return o_2.y(sequence, n);
    }

    public static List z(Sequence sequence) {
        return o_2.z(sequence);
    }
}
