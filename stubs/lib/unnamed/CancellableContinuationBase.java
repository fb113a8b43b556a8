/*
 * Stand-in for the coroutines library's cancellable continuation: it keeps its resume mode and
 * the continuation it wraps. Subclasses may rename it and choose the exception that a cancelled
 * job gives the waiter.
 */
package unnamed;

public abstract class CancellableContinuationBase {
    public final int mode;
    public final ContinuationHandle delegate;

    public CancellableContinuationBase(int mode, ContinuationHandle delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public String getName() {
        return "CancellableContinuation";
    }

    public Throwable createException(JobHandle parent) {
        return parent.getCancellationException();
    }
}
