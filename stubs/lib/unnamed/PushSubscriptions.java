/*
 * Stand-in for the push library's registry of registered clients, by name, guarded by lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class PushSubscriptions {
    public static final Object lock = new Object();
    public static final Map<String, Object> subscriptions = new HashMap<>();
}
