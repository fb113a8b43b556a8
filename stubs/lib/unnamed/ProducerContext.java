/*
 * Stand-in for the coroutines library's producer scope.
 */
package unnamed;

public interface ProducerContext {
}
