/*
 * Stand-in for the tasks library's task: its outcome under lock, and the listeners told once it
 * completes. setResult follows the first-wins rule and fails when the task is already complete.
 */
package unnamed;

public final class TaskImpl {
    public final Object lock = new Object();
    public final ListenerQueue listeners = new ListenerQueue();
    public boolean complete;
    public Exception exception;
    public Object result;

    public void setResult(Object result) {
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
        }
        listeners.flush(this);
    }
}
