/*
 * Stand-in for the coroutines library's state of a job that is finishing: the first failure that
 * started it, which makes it cancelling, and whether it is completing.
 */
package unnamed;

public final class FinishingState {
    private final Throwable rootCause;
    private final boolean completing;

    public FinishingState(Throwable rootCause, boolean completing) {
        this.rootCause = rootCause;
        this.completing = completing;
    }

    public Throwable getRootCause() {
        return rootCause;
    }

    public boolean isCancelling() {
        return rootCause != null;
    }
}
