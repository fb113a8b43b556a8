/*
 * Stand-in for the language runtime's three-argument function type.
 */
package unnamed;

public interface TriFunction {
    Object invoke(Object first, Object second, Object third);
}
