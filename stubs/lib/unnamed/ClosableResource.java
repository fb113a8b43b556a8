/*
 * Stand-in for the coroutines library's closeable resource.
 */
package unnamed;

public interface ClosableResource {
    void close();
}
