/*
 * Stand-in for the suspending function whose locals a SuspendingContinuation saves.
 */
package unnamed;

public interface SuspendingBlock {
    Object run(Object first, Object second, SuspendingContinuation continuation);
}
