/*
 * API 26 helpers: the WebView settings that need API 26, and a notification builder on the app's
 * channel.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.webkit.WebSettings;

public final class WebSettingsHelper {
    public static void applyDefaults(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }

    public static Notification.Builder createBuilder(Context context) {
        return new Notification.Builder(context, NotificationUtils.CHANNEL_ID);
    }
}
