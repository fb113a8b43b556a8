/*
 * Stand-in for the language runtime's unit value.
 */
package unnamed;

public enum VoidResult {
    INSTANCE
}
