/*
 * Producer side of a TaskImpl. Each completion marks the task complete under task.lock and stores
 * the outcome. Listeners are then flushed after the lock is released.
 */
package unnamed;

public final class TaskCompleter {
    public final TaskImpl task = new TaskImpl();

    public final void setResult(Object result) {
        task.setResult(result);
    }

    /**
     * Only the first completion wins. Later calls return false, change nothing and do not flush
     * the listeners.
     */
    public final boolean trySetException(Exception exception) {
        // A null exception is rejected before the lock is taken, so the task stays incomplete.
        Checks.notNull(exception, "Exception must not be null");
        synchronized (task.lock) {
            if (task.complete) return false;
            task.complete = true;
            task.exception = exception;
        }
        task.listeners.flush(task);
        return true;
    }

    /**
     * The same first-wins rule as trySetException, except that losing is silent.
     */
    public final void trySetResult(Object result) {
        synchronized (task.lock) {
            if (task.complete) return;
            task.complete = true;
            task.result = result;
        }
        task.listeners.flush(task);
    }
}
