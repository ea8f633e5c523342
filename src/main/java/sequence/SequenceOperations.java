/*
 * Adapts Kotlin's sequence operations to this package's own Sequence type. Each method unwraps its
 * argument with SequenceSources.unwrap and calls the matching SequencesKt function. Where the
 * result is itself a sequence, the method wraps it back with SequenceSources.wrap. filter,
 * flatMap, map, onEach and take stay lazy because both wrappers only forward iterator(). No
 * element is read until a terminal call such as toList, count or first walks the chain.
 */
package sequence;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;

/**
 * Operations: asIterable, contains, count, elementAt, filter, first, flatMap, joinToString, map,
 * onEach, take and toList.
 */
abstract class SequenceOperations {
    /**
     * The Iterable calls iterator() again for each loop, so a source limited to one iteration
     * fails on the second loop.
     */
    static Iterable asIterable(Sequence sequence) {
        return SequencesKt.asIterable(SequenceSources.unwrap(sequence));
    }

    /**
     * Reads elements until one equals element, consuming the sequence up to the match, and returns
     * false only after reading all of it.
     */
    static boolean contains(Sequence sequence, Object element) {
        return SequencesKt.contains(SequenceSources.unwrap(sequence), element);
    }

    /**
     * Iterates the whole sequence, so an endless one from generateSequence never returns.
     */
    static int count(Sequence sequence) {
        return SequencesKt.count(SequenceSources.unwrap(sequence));
    }

    /**
     * A negative index, or one at or past the end, throws IndexOutOfBoundsException; for example,
     * index 2 of a two-element sequence fails after reading both elements.
     */
    static Object elementAt(Sequence sequence, int index) {
        return SequencesKt.elementAt(SequenceSources.unwrap(sequence), index);
    }

    /**
     * Lazy: predicate runs only while the result is iterated, once per element on each pass.
     */
    static Sequence filter(Sequence sequence, Function1 predicate) {
        return SequenceSources.wrap(SequencesKt.filter(SequenceSources.unwrap(sequence), predicate));
    }

    /**
     * Reads at most one element; an empty sequence throws NoSuchElementException.
     */
    static Object first(Sequence sequence) {
        return SequencesKt.first(SequenceSources.unwrap(sequence));
    }

    /**
     * transform gives a Sequence of this package for each element.
     */
    static Sequence flatMap(Sequence sequence, Function1 transform) {
        // Each inner result is cast to this package's Sequence and unwrapped so that Kotlin's
        // flatMap can iterate it. A transform that returns any other type fails with
        // ClassCastException when that element is reached.
        return SequenceSources.wrap(SequencesKt.flatMap(SequenceSources.unwrap(sequence),
                element -> SequenceSources.unwrap((Sequence) transform.invoke(element))));
    }

    /**
     * Each set bit of mask leaves its argument at Kotlin's default: 1 separator ", ", 2 prefix "",
     * 4 postfix "", 8 limit -1, 16 truncated "...", 32 transform null. marker is not read.
     */
    static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transform, int mask, Object marker) throws IOException {
        // Worked example: mask 62 (2+4+8+16+32) keeps only the given separator. A sequence of 1,
        // 2, 3 with separator "; " then gives "1; 2; 3", and mask 0 uses every argument as passed.
        return SequencesKt.joinToString(SequenceSources.unwrap(sequence),
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }

    /**
     * Lazy: transform runs again on every iteration of the result.
     */
    static Sequence map(Sequence sequence, Function1 transform) {
        return SequenceSources.wrap(SequencesKt.map(SequenceSources.unwrap(sequence), transform));
    }

    /**
     * Unlike a terminal forEach, action runs only when the result is iterated, once for each
     * element reached.
     */
    static Sequence onEach(Sequence sequence, Function1 action) {
        return SequenceSources.wrap(SequencesKt.onEach(SequenceSources.unwrap(sequence), action));
    }

    /**
     * Stops after n elements, so it can bound an endless sequence. A negative n throws
     * IllegalArgumentException at this call rather than during iteration.
     */
    static Sequence take(Sequence sequence, int n) {
        return SequenceSources.wrap(SequencesKt.take(SequenceSources.unwrap(sequence), n));
    }

    /**
     * Copies every element into a new list, so an endless sequence never returns.
     */
    static List toList(Sequence sequence) {
        return SequencesKt.toList(SequenceSources.unwrap(sequence));
    }
}
