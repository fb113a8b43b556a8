/*
 * Stand-in for the push library's queue of pending topic operations, oldest first.
 */
package unnamed;

import java.util.ArrayDeque;

public final class TopicOperationStore {
    public final ArrayDeque<String> operations = new ArrayDeque<>();

    public synchronized String nextOperation() {
        return operations.peek();
    }
}
