/*
 * Stand-in for the coroutines library's state of a job that completed with an error.
 */
package unnamed;

public final class CompletedWithError {
    public final Throwable cause;

    public CompletedWithError(Throwable cause) {
        this.cause = cause;
    }
}
