/*
 * Stand-in for the coroutines library's job: the exception its cancellation gives.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface JobHandle {
    CancellationException getCancellationException();
}
