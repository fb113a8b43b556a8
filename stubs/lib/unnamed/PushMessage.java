/*
 * Stand-in for the push library's received message: its bundle, its notification part once a
 * caller has read it, and its plain data entries.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PushMessage {
    public final Bundle bundle;
    public MessagePayload notification;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The bundle's string entries outside the notification part. */
    public Map<String, String> getData() {
        HashMap<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith(MessageDataReader.PREFIX)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
