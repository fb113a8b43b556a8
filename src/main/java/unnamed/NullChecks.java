/*
 * Fails a read of a late-initialized property that has not been set yet.
 */
package unnamed;

public final class NullChecks {
    public static void throwUninitialized(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
