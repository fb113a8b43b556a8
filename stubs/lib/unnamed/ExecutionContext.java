/*
 * Stand-in for the coroutines library's coroutine context.
 */
package unnamed;

public interface ExecutionContext {
}
