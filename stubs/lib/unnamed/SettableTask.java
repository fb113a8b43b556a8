/*
 * Stand-in for the tasks library's settable future. The first completion wins: set stores a
 * value, cancel stores a Cancelled state and then calls cancelFuture; get waits for either.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class SettableTask implements Future {
    private static final Object NULL_VALUE = new Object();
    private final CountDownLatch done = new CountDownLatch(1);
    /** Null while pending, then the value, NULL_VALUE for a null value, or a Cancelled. */
    public volatile Object state;

    public abstract void cancelFuture();

    public final boolean set(Object value) {
        return finish(value == null ? NULL_VALUE : value);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (!finish(new Cancelled(mayInterruptIfRunning))) {
            return false;
        }
        cancelFuture();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return state instanceof Cancelled;
    }

    @Override
    public boolean isDone() {
        return state != null;
    }

    @Override
    public Object get() throws InterruptedException {
        done.await();
        return outcome();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return outcome();
    }

    private synchronized boolean finish(Object outcome) {
        if (state != null) {
            return false;
        }
        state = outcome;
        done.countDown();
        return true;
    }

    private Object outcome() {
        Object current = state;
        if (current instanceof Cancelled) {
            throw new CancellationException();
        }
        return current == NULL_VALUE ? null : current;
    }
}
