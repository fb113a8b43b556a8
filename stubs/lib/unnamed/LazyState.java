/*
 * Stand-in for the language runtime's marker of a lazy value not yet made.
 */
package unnamed;

public enum LazyState {
    UNINITIALIZED
}
