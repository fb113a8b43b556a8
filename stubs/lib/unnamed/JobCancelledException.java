/*
 * Stand-in for the coroutines library's cancellation of a job: the message, its cause and the
 * job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancelledException extends CancellationException {
    public final transient JobHandle job;

    public JobCancelledException(String message, Throwable cause, JobHandle job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
