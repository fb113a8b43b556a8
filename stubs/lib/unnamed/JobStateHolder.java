/*
 * Stand-in for the coroutines library's view of a job's state object.
 */
package unnamed;

public interface JobStateHolder {
    Object getState();
}
