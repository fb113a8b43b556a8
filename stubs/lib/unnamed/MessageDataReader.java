/*
 * Stand-in for the push library's reader of a message bundle's notification part, whose keys all
 * start with PREFIX.
 */
package unnamed;

import android.os.Bundle;

public final class MessageDataReader {
    public static final String PREFIX = "notification.";
    public final Bundle bundle;

    public MessageDataReader(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean hasPayload(Bundle bundle) {
        return bundle.containsKey(PREFIX + "title") || bundle.containsKey(PREFIX + "body");
    }

    public String getString(String key) {
        return bundle.getString(PREFIX + key);
    }
}
