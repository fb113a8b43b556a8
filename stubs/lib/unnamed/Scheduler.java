/*
 * Stand-in for the tasks library's scheduler: runs a task later and returns its future.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public interface Scheduler {
    ScheduledFuture schedule(Runnable task);
}
