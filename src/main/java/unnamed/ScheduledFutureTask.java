/*
 * Schedules a tagged runnable on the given Scheduler and keeps the returned future as a delegate,
 * forwarding delay and ordering queries to it and cancelling it when this task is cancelled.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledFutureTask extends SettableTask implements ScheduledFuture {

    public final ScheduledFuture delegate;

    public ScheduledFutureTask(Scheduler scheduler) {
        // The runnable receives this task before the delegate field is assigned.
        this.delegate = scheduler.schedule(new TaggedRunnable(this, (byte) 5));
    }

    @Override
    public final void cancelFuture() {
        Object state = this.state;
        // Interrupts the delegate only when the recorded state is a Cancelled with its interrupt
        // flag set; any other state cancels without interrupting.
        this.delegate.cancel(state instanceof Cancelled && ((Cancelled) state).interrupt);
    }

    @Override
    public final int compareTo(Object other) {
        return this.delegate.compareTo((Delayed) other);
    }

    @Override
    public final long getDelay(TimeUnit unit) {
        return this.delegate.getDelay(unit);
    }
}
