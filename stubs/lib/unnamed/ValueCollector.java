/*
 * Stand-in for the coroutines library's flow collector: emit hands it one value.
 */
package unnamed;

public interface ValueCollector {
    Object emit(Object value, ContinuationHandle continuation);
}
