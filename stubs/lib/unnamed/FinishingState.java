/*
 * Stand-in for the coroutines library's state of a job that is finishing: the first failure that
 * started it, which makes it cancelling; without one it is completing.
 */
package unnamed;

public final class FinishingState {
    private final Throwable rootCause;

    public FinishingState(Throwable rootCause) {
        this.rootCause = rootCause;
    }

    public Throwable getRootCause() {
        return rootCause;
    }

    public boolean isCancelling() {
        return rootCause != null;
    }
}
