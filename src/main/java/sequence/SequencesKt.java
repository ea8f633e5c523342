/*
 * Static entry point that gathers sequence builders, sources and operations in one class. Because
 * it extends SequenceOperations, its same-named static methods hide the inherited ones, so every
 * call into SequenceOperations must name that class explicitly. All parameters and results use raw
 * types and untyped Kotlin function interfaces, so the compiler checks no element types and
 * callers cast what they get back.
 */
package sequence;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Every method only forwards its arguments unchanged to SequenceBuilders, SequenceSources or
 * SequenceOperations and returns their result, so null handling and exceptions come from there.
 */
public abstract class SequencesKt extends SequenceOperations {
    public static Iterator iterator(kotlin.jvm.functions.Function2 block) {
        return SequenceBuilders.iterator(block);
    }

    /**
     * Takes the same kind of Function2 block as iterator above, but returns a Sequence instead of
     * an Iterator.
     */
    public static Sequence sequence(kotlin.jvm.functions.Function2 block) {
        return SequenceBuilders.sequence(block);
    }

    public static Sequence asSequence(Iterator iterator) {
        return SequenceSources.asSequence(iterator);
    }

    public static Sequence constrainOnce(Sequence sequence) {
        return SequenceSources.constrainOnce(sequence);
    }

    public static Sequence emptySequence() {
        return SequenceSources.emptySequence();
    }

    /**
     * Overloads by arity: this one takes a seed plus a one-argument function, the next only a
     * zero-argument function.
     */
    public static Sequence generateSequence(Object seed, kotlin.jvm.functions.Function1 next) {
        return SequenceSources.generateSequence(seed, next);
    }

    public static Sequence generateSequence(kotlin.jvm.functions.Function0 next) {
        return SequenceSources.generateSequence(next);
    }

    /**
     * As with any varargs method, a call with no arguments passes an empty array, and a single
     * Object[] argument is passed as the array itself rather than as one element.
     */
    public static Sequence sequenceOf(Object... elements) {
        return SequenceSources.sequenceOf(elements);
    }

    public static Iterable asIterable(Sequence sequence) {
        // The SequenceOperations qualifier is needed: an unqualified asIterable(sequence) here would
        // call this method itself and recurse without end.
        return SequenceOperations.asIterable(sequence);
    }

    public static boolean contains(Sequence sequence, Object element) {
        return SequenceOperations.contains(sequence, element);
    }

    public static int count(Sequence sequence) {
        return SequenceOperations.count(sequence);
    }

    public static Object elementAt(Sequence sequence, int index) {
        return SequenceOperations.elementAt(sequence, index);
    }

    public static Sequence filter(Sequence sequence, kotlin.jvm.functions.Function1 predicate) {
        return SequenceOperations.filter(sequence, predicate);
    }

    public static Object first(Sequence sequence) {
        return SequenceOperations.first(sequence);
    }

    public static Sequence flatMap(Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        return SequenceOperations.flatMap(sequence, transform);
    }

    /**
     * joinToString declares the checked IOException, so callers must catch or declare it; mask and
     * marker pass through uninterpreted.
     */
    public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, kotlin.jvm.functions.Function1 transform, int mask, Object marker) throws IOException {
        return SequenceOperations.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Sequence map(Sequence sequence, kotlin.jvm.functions.Function1 transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static Sequence onEach(Sequence sequence, kotlin.jvm.functions.Function1 action) {
        return SequenceOperations.onEach(sequence, action);
    }

    public static Sequence take(Sequence sequence, int n) {
        return SequenceOperations.take(sequence, n);
    }

    public static List toList(Sequence sequence) {
        return SequenceOperations.toList(sequence);
    }
}
