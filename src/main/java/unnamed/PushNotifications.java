/*
 * The app's side of push. refreshSubscription registers the push client once and lets it start
 * on its own only while push can deliver: enabled in push_preferences, the permission granted on
 * API 33 and later, and notifications allowed. subscribe turns push on. parseUpdateOffer turns a
 * checked version into an offer when it is newer than the installed one.
 */
package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.UpdatePolicy;
import com.google.firebase.messaging.FirebaseMessaging;

public final class PushNotifications {
    private static final String PUSH_PREFERENCES = "push_preferences";

    public static void refreshSubscription(MainActivity activity) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        synchronized (PushSubscriptions.lock) {
            PushSubscriptions.subscriptions.putIfAbsent(activity.getPackageName(), messaging);
        }
        messaging.autoStart.setEnabled(
                activity.getSharedPreferences(PUSH_PREFERENCES, Context.MODE_PRIVATE).getBoolean("enabled", false)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                == PackageManager.PERMISSION_GRANTED)
                && activity.getSystemService(NotificationManager.class).areNotificationsEnabled());
    }

    public static void subscribe(MainActivity activity) {
        activity.getSharedPreferences(PUSH_PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("enabled", true)
                .apply();
        refreshSubscription(activity);
    }

    /** For example, code "7" with version 5 installed gives an offer; "5", "" or "x" give null. */
    public static UpdatePolicy.Offer parseUpdateOffer(Context context, String code, String name) {
        long offered;
        try {
            offered = Long.parseLong(code);
        } catch (NumberFormatException e) {
            return null;
        }
        return offered > ContextProvider.versionCode(context) ? new UpdatePolicy.Offer(offered, name) : null;
    }
}
