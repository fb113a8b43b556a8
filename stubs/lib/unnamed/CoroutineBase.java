/*
 * Stand-in for the coroutines library's coroutine, itself a job. The first outcome wins: complete
 * ends it with a result and calls onCompleted, completeExceptionally ends it with an error that
 * handleException receives unhandled, and cancelWithCause ends it cancelled.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class CoroutineBase implements JobStateHolder, JobHandle {
    public final ExecutionContext context;
    public final boolean active;
    private boolean finished;
    private volatile Object state;

    public CoroutineBase(ExecutionContext context, boolean active) {
        this.context = context;
        this.active = active;
    }

    public abstract void handleException(Throwable exception, boolean handled);

    public abstract void cancelInternal(CancellationException exception);

    public abstract void cancel(CancellationException cause);

    public abstract void onCompleted(Object result);

    @Override
    public Object getState() {
        return state;
    }

    public final void complete(Object result) {
        if (finish(result)) {
            onCompleted(result);
        }
    }

    public final void completeExceptionally(Throwable exception) {
        if (finish(new CompletedWithError(exception))) {
            handleException(exception, false);
        }
    }

    public final void cancelWithCause(CancellationException cause) {
        finish(new CompletedWithError(cause));
    }

    public String cancellationMessage() {
        return "Job was cancelled";
    }

    @Override
    public CancellationException getCancellationException() {
        // A job still pending (null state) or completed normally gets a fresh
        // JobCancelledException here, whereas the coroutines library throws IllegalStateException
        // for a job still new or active.
        Object current = state;
        Throwable cause = current instanceof CompletedWithError ? ((CompletedWithError) current).cause : null;
        return cause instanceof CancellationException
                ? (CancellationException) cause
                : new JobCancelledException(cancellationMessage(), cause, this);
    }

    private synchronized boolean finish(Object outcome) {
        if (finished) {
            return false;
        }
        finished = true;
        state = outcome;
        return true;
    }
}
