/*
 * Reports rejected input: fail throws IllegalArgumentException with the given message.
 */
package unnamed;

public final class Reporter {
    public final byte kind;

    public Reporter(byte kind) {
        this.kind = kind;
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
