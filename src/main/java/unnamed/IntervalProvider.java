/*
 * A lazy value: get() runs the initializer once, on first use, under this object's lock, and
 * returns the same value after that. value holds LazyState.UNINITIALIZED until then.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class IntervalProvider {
    public volatile Object value = LazyState.UNINITIALIZED;
    private Callable<?> initializer;

    public IntervalProvider(Callable<?> initializer) {
        this.initializer = initializer;
    }

    public final Object get() {
        Object current = value;
        if (current != LazyState.UNINITIALIZED) {
            return current;
        }
        synchronized (this) {
            if (value == LazyState.UNINITIALIZED) {
                try {
                    value = initializer.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                initializer = null;
            }
            return value;
        }
    }
}
