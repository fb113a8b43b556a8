/*
 * Stand-in for the tasks library's cancelled state: whether the cancel asked to interrupt.
 */
package unnamed;

public final class Cancelled {
    public final boolean interrupt;

    public Cancelled(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
