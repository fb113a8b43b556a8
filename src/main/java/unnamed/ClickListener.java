/*
 * The click listener of MainActivity's buttons; the byte chooses the action: 0 opens the app's
 * store page, 1 accepts notifications and 2 retries the load.
 */
package unnamed;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.example.kapsul4d.MainActivity;

public final class ClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final byte kind;

    public ClickListener(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                return;
            case 1:
                // The permission comes first; onRequestPermissionsResult turns push on once it is
                // granted. Blocked notifications can only be allowed in the system settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(
                            new String[] {Manifest.permission.POST_NOTIFICATIONS}, 2041);
                } else if (!activity.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
                    activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                } else {
                    PushNotifications.subscribe(activity);
                }
                activity.updatePushPrompt();
                return;
            default:
                activity.startLoad();
        }
    }
}
