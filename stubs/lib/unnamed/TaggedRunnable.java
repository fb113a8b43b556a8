/*
 * Stand-in for the tasks library's runnable that acts on a task by kind. Kind 5, the only one
 * here, completes the task when it runs.
 */
package unnamed;

public final class TaggedRunnable implements Runnable {
    public final ScheduledFutureTask task;
    public final byte kind;

    public TaggedRunnable(ScheduledFutureTask task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        task.set(null);
    }
}
