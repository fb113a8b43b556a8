/*
 * Stand-in for the language runtime's one-argument function type, used as a completion handler.
 */
package unnamed;

public interface UnaryCallback {
    Object onComplete(Object value);
}
