/*
 * Stand-in for the push library's notification that the system showed on the client's behalf.
 */
package unnamed;

public final class ProxiedMessage {
    public final Object payload;

    public ProxiedMessage(Object payload) {
        this.payload = payload;
    }
}
