/*
 * Stand-in for the tasks library's listener: onEvent receives what it listens for.
 */
package unnamed;

public interface ResultListener {
    void onEvent(Object event);
}
