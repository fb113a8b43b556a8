/*
 * Plain JUnit tests for small coroutine-support classes. They cover how an await continuation
 * chooses its exception and how ScopedJob closes its MessageChannel on completion, failure and
 * cancellation. They also cover EmitFunction, MissingMainDispatcher's errors, ResourceCloser, and
 * SuspendingContinuation's label handling. Each test builds the class directly from lambdas or
 * small local classes. RecordingChannel logs every close, so a test can read what a job passed and
 * how many times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

public final class CoroutinePiecesTest {
    /** What a channel's library would hand a ScopedJob: it records each close. */
    private static final class RecordingChannel implements MessageChannel {
        final List<Object> closes = new ArrayList<>();
        boolean acceptsClose = true;

        @Override
        public boolean close(Throwable cause, boolean cancel) {
            closes.add(cause);
            closes.add(cancel);
            return acceptsClose;
        }

        @Override
        public Object tryResume(Object state) {
            return state;
        }

        @Override
        public Object tryResumeWithException(ContinuationHandle continuation, Object exception) {
            return exception;
        }
    }

    @Test
    public void awaitPrefersTheJobsOwnFailure() {
        ScopedJob job = new ScopedJob(null, new RecordingChannel());
        RuntimeException root = new RuntimeException("akar");
        // createException returns the root cause from a FinishingState supplier, or builds a
        // JobCancelledException when there is none. Once the job itself has failed, it returns
        // that failure.
        AwaitContinuation finishing = new AwaitContinuation(null, () -> new FinishingState(root));
        assertSame(root, finishing.createException(job));
        AwaitContinuation noRoot = new AwaitContinuation(null, () -> new FinishingState(null));
        assertTrue(noRoot.createException(job) instanceof JobCancelledException);

        AwaitContinuation onJob = new AwaitContinuation(null, job);
        IllegalStateException failure = new IllegalStateException("gagal");
        job.completeExceptionally(failure);
        assertSame(failure, onJob.createException(job));
    }

    @Test
    public void scopedJobClosesItsChannel() throws Exception {
        RecordingChannel completed = new RecordingChannel();
        // Normal completion closes the channel once, with a null cause and cancel false.
        new ScopedJob(null, completed).complete("hasil");
        assertEquals(Arrays.asList(null, false), completed.closes);

        RecordingChannel refused = new RecordingChannel();
        refused.acceptsClose = false;
        List<Throwable> uncaught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        // The thread's handler is swapped for one that collects and is restored in finally,
        // because a refused close reports the failure to the current thread's uncaught handler.
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        RuntimeException failure = new RuntimeException("gagal");
        try {
            new ScopedJob(null, refused).completeExceptionally(failure);
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
        // The failure reaches close first, then goes to the handler exactly once.
        assertSame(failure, refused.closes.get(0));
        assertEquals(List.of(failure), uncaught);

        RecordingChannel cancelled = new RecordingChannel();
        ScopedJob job = new ScopedJob(null, cancelled);
        // cancel(null) closes the channel with a new JobCancelledException, carrying the message
        // "Job was cancelled" and the job, and with cancel true. A second cancel does not close
        // again, so the log keeps two entries.
        job.cancel(null);
        JobCancelledException cause = (JobCancelledException) cancelled.closes.get(0);
        assertEquals("Job was cancelled", cause.getMessage());
        assertSame(job, cause.job);
        assertEquals(true, cancelled.closes.get(1));
        job.cancel(new CancellationException("lagi"));
        assertEquals(2, cancelled.closes.size());

        // A body that is done but still waits for its children can yet be cancelled.
        RecordingChannel waiting = new RecordingChannel();
        ScopedJob completing = new ScopedJob(null, waiting);
        // Reflection puts the job into a FinishingState directly, and cancel then closes the
        // channel once.
        Field state = CoroutineBase.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(completing, new FinishingState(null));
        completing.cancel(null);
        assertEquals(2, waiting.closes.size());
    }

    @Test
    public void emitFunctionReachesTheCollector() {
        ValueCollector collector = (value, continuation) -> "dikirim " + value;
        // invoke hands the value to the collector and returns what the collector returned.
        assertEquals("dikirim x", EmitFunction.INSTANCE.invoke(collector, "x", null));
    }

    @Test
    public void missingMainDispatcherFailsAtFirstUse() {
        // With no cause and no detail, toString reads Dispatchers.Main[missing], and dispatch
        // throws an IllegalStateException asking for a dependency.
        MissingMainDispatcher missing = new MissingMainDispatcher(null, null);
        assertEquals("Dispatchers.Main[missing]", missing.toString());
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> missing.dispatch(null, null));
        assertTrue(error.getMessage().startsWith("Module with the Main dispatcher is missing. Add dependency"));

        RuntimeException cause = new RuntimeException("x");
        // With a cause and a detail, toString adds the cause. isDispatchNeeded then throws with
        // the detail in the message and the cause attached.
        MissingMainDispatcher failed = new MissingMainDispatcher(cause, "rinci");
        assertEquals("Dispatchers.Main[missing, cause=java.lang.RuntimeException: x]", failed.toString());
        error = assertThrows(IllegalStateException.class, () -> failed.isDispatchNeeded(null));
        assertEquals("Module with the Main dispatcher had failed to initialize. rinci", error.getMessage());
        assertSame(cause, error.getCause());
    }

    @Test
    public void resourceCloserFailsTheScopeAndClosesOnlyAMadeResource() {
        Object[] completion = {null};
        boolean[] closed = {false};
        // The factory makes a resource that sets closed, and the get call creates it before
        // completion.
        IntervalProvider made = new IntervalProvider(() -> (ClosableResource) () -> closed[0] = true);
        made.get();
        RuntimeException error = new RuntimeException();
        // onComplete with an error returns VoidResult.INSTANCE, completes the scope with a Failure
        // wrapping that error, and closes the created resource.
        assertSame(VoidResult.INSTANCE,
                new ResourceCloser(new ResourceScope(result -> completion[0] = result, made)).onComplete(error));
        assertSame(error, ((Failure) completion[0]).exception);
        assertTrue(closed[0]);

        completion[0] = null;
        // This factory throws if it is ever called, so the rest of the test shows onComplete never
        // creates the resource. The completion stays unset, and the provider stays UNINITIALIZED.
        IntervalProvider unmade = new IntervalProvider(() -> {
            throw new AssertionError("made");
        });
        new ResourceCloser(new ResourceScope(result -> completion[0] = result, unmade)).onComplete(null);
        assertNull(completion[0]);
        assertSame(LazyState.UNINITIALIZED, unmade.value);
    }

    @Test
    public void suspendingContinuationMarksItsLabelAndReentersRun() {
        SuspendingContinuation[] seen = {null};
        SuspendingContinuation frame = new SuspendingContinuation((first, second, continuation) -> {
            seen[0] = continuation;
            return "lanjut";
        }, null);
        // With label 2 on entry, invokeSuspend stores the result in value and sets the label's
        // sign bit, giving Integer.MIN_VALUE | 2. It then calls the function with the frame itself
        // as continuation and returns the function's result.
        frame.label = 2;
        assertEquals("lanjut", frame.invokeSuspend("hasil"));
        assertSame(frame, seen[0]);
        assertEquals(Integer.MIN_VALUE | 2, frame.label);
        assertEquals("hasil", frame.value);
    }
}
