/*
 * A continuation, created with mode 1, for waiting on a JobStateHolder. When it is cancelled it
 * reports the job's own failure in preference to a generic cancellation.
 */
package unnamed;

public final class AwaitContinuation extends CancellableContinuationBase {
    public final JobStateHolder job;

    public AwaitContinuation(ContinuationHandle uCont, JobStateHolder job) {
        super(1, uCont);
        this.job = job;
    }

    @Override
    public final String getName() {
        return "AwaitContinuation";
    }

    @Override
    public final Throwable createException(JobHandle parent) {
        // Order of choice: the root cause of a finishing job, then the cause of a job completed
        // with an error, then the parent's cancellation exception.
        Object state = this.job.getState();
        if (state instanceof FinishingState) {
            Throwable cause = ((FinishingState) state).getRootCause();
            if (cause != null) return cause;
        }
        if (state instanceof CompletedWithError) {
            return ((CompletedWithError) state).cause;
        }
        return parent.getCancellationException();
    }
}
