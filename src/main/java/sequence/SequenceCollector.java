package sequence;

import j0.y_2;

import java.util.Iterator;

public abstract class SequenceCollector {
    // Passes the suspension marker through unchanged, otherwise yields the unit value.
    public final Object collect(Sequence value, n0.d_2 continuation) {
        Object result = this.collectIterator(value.iterator(), continuation);
        return result == o0.b_2.c() ? result : y_2.a;
    }

    public abstract Object emit(Object value, n0.d_2 continuation);

    /**
     * collect discards any result other than o0.b_2.c() and returns y_2.a instead.
     */
    public abstract Object collectIterator(Iterator iterator, n0.d_2 continuation);
}
