/*
 * Notification helpers for PushMessagingService: truncate cuts text to a limit, keeping null as
 * null, and prepare creates the app's notification channel once on API 26 and later.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.example.kapsul4d.PushMessagingService;
import com.example.kapsul4d.R;

public final class NotificationUtils {
    public static final String CHANNEL_ID = "push_messages";

    public static String truncate(int limit, String text) {
        return text == null || text.length() <= limit ? text : text.substring(0, limit);
    }

    public static void prepare(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        synchronized (PushMessagingService.notificationLock) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
