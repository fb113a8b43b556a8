/*
 * A coroutine job that owns a MessageChannel. Resume calls go to the channel, and the channel is
 * closed when the job completes, fails or is cancelled. This links the lifetime of the channel to
 * the job.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class ScopedJob extends CoroutineBase implements ChannelPort, ProducerContext {
  public final MessageChannel delegate;

  public ScopedJob(ExecutionContext parentContext, MessageChannel delegate) {
    super(parentContext, true);
    this.delegate = delegate;
  }

  @Override
  public final void handleException(Throwable exception, boolean handled) {
    // A failure goes to uncaught handling only when the channel does not accept the close and no
    // one else has handled it.
    if (!this.delegate.close(exception, false)) {
      if (!handled) {
        ExceptionHandling.handleUncaught(this.context, exception);
      }
    }
  }

  @Override
  public final void cancelInternal(CancellationException exception) {
    // The channel is closed with the cancel flag set before the job itself is cancelled.
    this.delegate.close(exception, true);
    cancelWithCause(exception);
  }

  @Override
  public final void cancel(CancellationException cause) {
    Object state = getState();
    // Nothing to do once the job failed or is already being cancelled.
    if ((state instanceof CompletedWithError)
        || ((state instanceof FinishingState) && ((FinishingState) state).isCancelling())) {
      return;
    }
    if (cause == null) {
      // A null cause is replaced by a JobCancelledException that carries this job's cancellation
      // message and the job itself.
      cause = new JobCancelledException(cancellationMessage(), null, this);
    }
    cancelInternal(cause);
  }

  @Override
  public final Object tryResume(Object state) {
    return this.delegate.tryResume(state);
  }

  @Override
  public final void onCompleted(Object result) {
    // Normal completion closes the channel with no cause.
    this.delegate.close(null, false);
  }

  @Override
  public final Object tryResumeWithException(ContinuationHandle continuation, Object exception) {
    return this.delegate.tryResumeWithException(continuation, exception);
  }
}
