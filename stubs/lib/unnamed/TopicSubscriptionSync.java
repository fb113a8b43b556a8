/*
 * Stand-in for the push library's topic subscription syncer: the store of pending topic
 * operations and whether a sync runs. The topic server that a sync talks to is not here, so
 * scheduleSync only marks the sync as running.
 */
package unnamed;

public final class TopicSubscriptionSync {
    public final TopicOperationStore store;
    /** Guarded by this object's monitor. */
    public boolean syncRunning;

    public TopicSubscriptionSync(TopicOperationStore store) {
        this.store = store;
    }

    public synchronized void scheduleSync(long delayMillis) {
        syncRunning = true;
    }
}
