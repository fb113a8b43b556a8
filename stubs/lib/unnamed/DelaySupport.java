/*
 * Stand-in for the coroutines library's mark of a dispatcher that supports delays.
 */
package unnamed;

public interface DelaySupport {
}
