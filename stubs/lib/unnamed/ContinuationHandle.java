/*
 * Stand-in for the coroutines library's continuation: complete resumes it with a result.
 */
package unnamed;

public interface ContinuationHandle {
    void complete(Object result);
}
