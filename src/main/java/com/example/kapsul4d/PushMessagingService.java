/*
 * Turns incoming push messages into system notifications that reopen MainActivity. A message is
 * dropped when push is disabled in preferences, when the notification permission is missing on API
 * 33 and later, or when notifications are blocked. The title and body come from the message's
 * notification payload, which is built from the data bundle when absent, falling back to the data
 * map's title and body keys. Both are truncated, and a message with both blank is dropped.
 */
package com.example.kapsul4d;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ApiLevelGuard;
import unnamed.MessageDataReader;
import unnamed.MessagePayload;
import unnamed.NotificationLock;
import unnamed.NotificationUtils;
import unnamed.PushMessage;
import unnamed.StringUtils;
import unnamed.WebSettingsHelper;

public final class PushMessagingService extends FirebaseMessagingService {
    private static final String PUSH_PREFERENCES = "push_preferences";
    /**
     * Caps passed to NotificationUtils.truncate for the title and body text.
     */
    private static final int TITLE_LIMIT = 120;
    private static final int MESSAGE_LIMIT = 500;
    /**
     * Atomic, so messages handled at the same moment still get distinct ids, and each notify under
     * the shared tag adds a notification instead of replacing one; the count restarts at 1000 in
     * every new process.
     */
    public static final AtomicInteger notificationIds = new AtomicInteger(1000);
    public static final NotificationLock notificationLock = new NotificationLock();

    @Override
    public final void onMessageReceived(PushMessage remoteMessage) {
        Bundle data = remoteMessage.bundle;
        // Reads the same enabled flag, in the same preferences file, that MainActivity checks for
        // its push prompt.
        if (!getSharedPreferences(PUSH_PREFERENCES, MODE_PRIVATE).getBoolean("enabled", false)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager == null || !notificationManager.areNotificationsEnabled()) {
                return;
            }

            // A message with no notification part but a data payload gets one built from the
            // bundle, so the title lookup covers both message forms.
            if (remoteMessage.notification == null && MessageDataReader.hasPayload(data)) {
                remoteMessage.notification = new MessagePayload(new MessageDataReader(data));
            }
            MessagePayload payload = remoteMessage.notification;
            String title = payload == null ? null : payload.title;
            // A blank title counts as absent, so the data map's title key can supply it.
            if (title != null && StringUtils.isBlank(title)) {
                title = null;
            }
            if (title == null) {
                title = remoteMessage.getData().get("title");
            }
            if (remoteMessage.notification == null && MessageDataReader.hasPayload(data)) {
                remoteMessage.notification = new MessagePayload(new MessageDataReader(data));
            }
            MessagePayload bodyPayload = remoteMessage.notification;
            String message = bodyPayload == null ? null : bodyPayload.body;
            if (message != null && StringUtils.isBlank(message)) {
                message = null;
            }
            if (message == null) {
                message = remoteMessage.getData().get("body");
            }
            // Either value may still be null or blank after truncation; only both blank ends
            // processing, and a blank title later becomes the app name.
            title = NotificationUtils.truncate(TITLE_LIMIT, title);
            message = NotificationUtils.truncate(MESSAGE_LIMIT, message);
            if (StringUtils.isBlank(title)
                    && StringUtils.isBlank(message)) {
                return;
            }
            NotificationUtils.prepare(this);

            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and delivers the
            // intent to onNewIntent, which restarts its load, instead of stacking a second copy.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent that is updated in place; FLAG_IMMUTABLE stops other apps from filling
            // in the intent.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiLevelGuard.ensure();
                builder = WebSettingsHelper.createBuilder(this);
            } else {
                builder = new Notification.Builder(this);
            }
            // The big text style shows the full truncated body when expanded, and
            // VISIBILITY_PRIVATE hides the content on a secure lock screen.
            Notification notification = builder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(StringUtils.isBlank(title)
                            ? getString(R.string.app_name) : title)
                    .setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(
                    "kapsul4d_updates",
                    notificationIds.getAndIncrement(),
                    notification);
        } catch (SecurityException e) {
            // The notification permission may be revoked meanwhile; the message is dropped.
        }
    }

    @Override
    public final void onNewToken(String token) {
    }
}
