package sequence;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

public abstract class SequenceCollector {
    // Passes the suspension marker through unchanged, otherwise yields the unit value.
    public final Object collect(Sequence value, Continuation continuation) {
        Object result = this.collectIterator(value.iterator(), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public abstract Object emit(Object value, Continuation continuation);

    /**
     * collect discards any result other than COROUTINE_SUSPENDED and returns Unit instead.
     */
    public abstract Object collectIterator(Iterator iterator, Continuation continuation);
}
