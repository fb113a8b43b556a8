/*
 * Stand-in for the tasks library's listener queue: flush hands the task to each listener added
 * so far, once, and forgets them.
 */
package unnamed;

import java.util.ArrayDeque;

public final class ListenerQueue {
    private final ArrayDeque<ResultListener> pending = new ArrayDeque<>();

    public synchronized void add(ResultListener listener) {
        pending.add(listener);
    }

    public void flush(TaskImpl task) {
        ResultListener next;
        while ((next = poll()) != null) {
            next.onEvent(task);
        }
    }

    private synchronized ResultListener poll() {
        return pending.poll();
    }
}
