/*
 * Checks the app's push path under Robolectric in three parts. It covers when the notification
 * prompt appears, and how accepting it requests POST_NOTIFICATIONS and records the outcome in
 * push_preferences. It also covers how PushMessagingService turns an incoming message into a
 * notification that reopens MainActivity. Delivery depends on two things the tests toggle
 * separately: the "enabled" flag in push_preferences and the granted permission.
 * FirebaseMessaging's autoStart flag shows whether the activity turned messaging on.
 * PushSubscriptions.subscriptions is emptied before each test.
 */
package com.example.kapsul4d;

import static com.example.kapsul4d.Harness.awaitLoad;
import static com.example.kapsul4d.Harness.finishPage;
import static com.example.kapsul4d.Harness.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import unnamed.PushSubscriptions;

@RunWith(RobolectricTestRunner.class)
public final class PushTest {
    /**
     * Shared by the grant, deny and result calls so they all name the same permission.
     */
    private static final String[] POST_NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file the tests write to switch push on, and read to see what the activity
     * stored.
     */
    private final SharedPreferences push = app.getSharedPreferences("push_preferences", Context.MODE_PRIVATE);

    @Before
    public void forgetRegisteredClients() {
        // The list is cleared while holding PushSubscriptions.lock, so the clear is synchronized
        // with any code that holds that lock. Each test then starts with no entries.
        synchronized (PushSubscriptions.lock) {
            PushSubscriptions.subscriptions.clear();
        }
    }

    @Test
    public void promptShowsOnlyWhilePushCannotDeliver() throws Exception {
        ActivityController<MainActivity> controller = Harness.start();
        MainActivity activity = controller.get();
        // The prompt stays hidden until the first page finishes, then shows together with the
        // bottom bar, while messaging auto start is still off.
        assertFalse(shown(activity.pushPrompt));
        finishPage(activity);
        assertTrue(shown(activity.pushPrompt));
        assertTrue(shown(activity.bottomPrompts));
        assertFalse(FirebaseMessaging.getInstance().autoStart.isEnabled());

        // Enabling push and granting the permission take effect on the next resume: the prompt and
        // the bar hide, and auto start turns on.
        push.edit().putBoolean("enabled", true).commit();
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        controller.pause().resume();
        assertFalse(shown(activity.pushPrompt));
        assertFalse(shown(activity.bottomPrompts));
        assertTrue(FirebaseMessaging.getInstance().autoStart.isEnabled());

        // showError hides the prompt, even though push has been switched off again.
        push.edit().putBoolean("enabled", false).commit();
        activity.showError(R.string.error_page);
        assertFalse(shown(activity.pushPrompt));
    }

    @Test
    public void acceptAsksForThePermissionAndTurnsPushOn() throws Exception {
        MainActivity activity = Harness.start().get();
        finishPage(activity);
        // The accept button requests POST_NOTIFICATIONS with request code 2041.
        activity.findViewById(R.id.accept_notifications).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2041, request.requestCode);
        assertArrayEquals(POST_NOTIFICATIONS, request.requestedPermissions);

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // A granted result stores permission_denied as false and enabled as true, and hides the
        // prompt.
        activity.onRequestPermissionsResult(2041, POST_NOTIFICATIONS, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(push.getBoolean("permission_denied", true));
        assertTrue(push.getBoolean("enabled", false));
        assertFalse(shown(activity.pushPrompt));

        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        // A denied result stores permission_denied as true.
        activity.onRequestPermissionsResult(2041, POST_NOTIFICATIONS, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(push.getBoolean("permission_denied", false));
        push.edit().remove("permission_denied").commit();
        // An empty result, which Android sends when the request is interrupted, writes no
        // permission_denied key, and the prompt shows again.
        activity.onRequestPermissionsResult(2041, POST_NOTIFICATIONS, new int[0]);
        assertFalse(push.contains("permission_denied"));
        assertTrue(shown(activity.pushPrompt));

        // Granted but blocked in the system settings: the settings page opens.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        activity.findViewById(R.id.accept_notifications).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Builds a message Bundle from alternating keys and values, runs it through
     * PushMessagingService and returns the posted notifications. entries must have an even length,
     * or entries[i + 1] runs past the array. For example, ("title", "A", "body", "B") gives
     * title=A and body=B.
     */
    private List<Notification> deliver(String... entries) {
        Bundle message = new Bundle();
        for (int i = 0; i < entries.length; i += 2) {
            message.putString(entries[i], entries[i + 1]);
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Cancels earlier notifications so the returned list holds only what this message posted.
        manager.cancelAll();
        Intent intent = new Intent(app, PushMessagingService.class).putExtras(message);
        // The message reaches the service as the extras of one start command, sent right after the
        // service is created.
        Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so an absent text
        // fails the equality check.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void messagesBecomeNotificationsThatReopenTheApp() throws Exception {
        // No notification is posted while push is off, nor when push is on but the permission is
        // missing.
        assertEquals(0, deliver("notification.title", "Judul", "notification.body", "Isi").size());
        push.edit().putBoolean("enabled", true).commit();
        assertEquals(0, deliver("notification.title", "Judul", "notification.body", "Isi").size());
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);

        Notification first = deliver("notification.title", "Judul", "notification.body", "Isi").get(0);
        assertEquals("Judul", text(first, Notification.EXTRA_TITLE));
        assertEquals("Isi", text(first, Notification.EXTRA_TEXT));
        // A blank notification.title falls back to the plain title and body keys.
        Notification fromData = deliver("notification.title", " ", "title", "Data", "body", "Isi data").get(0);
        assertEquals("Data", text(fromData, Notification.EXTRA_TITLE));
        assertEquals("Isi data", text(fromData, Notification.EXTRA_TEXT));
        // A blank title with an empty body posts nothing.
        assertEquals(0, deliver("notification.title", " ", "body", "").size());
        String longBody = "x".repeat(600);
        // A 600-character body is cut to 500 characters.
        assertEquals(500, text(deliver("title", "Panjang", "body", longBody).get(0), Notification.EXTRA_TEXT).length());

        // Tapping the notification targets MainActivity. Delivering that intent to a running
        // activity raises loadToken by one, replaces the WebView and loads the login page again.
        Intent tapped = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        ActivityController<MainActivity> controller = Harness.start();
        MainActivity activity = controller.get();
        WebView before = activity.webView;
        int token = activity.loadToken;
        controller.newIntent(tapped);
        assertEquals(token + 1, activity.loadToken);
        assertNotSame(before, activity.webView);
        awaitLoad(activity);
        assertEquals(StandInServer.LOGIN_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
