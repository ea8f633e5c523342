/*
 * Extends Sequence with drop(int), which returns another Sequence.
 */
package sequence;

public interface IndexedSequence extends Sequence {
    Sequence drop(int n);
}
