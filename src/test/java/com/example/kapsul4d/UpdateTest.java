/*
 * Checks MainActivity's update prompt: a version check against StandInServer, a cached offer in
 * update_preferences, dropping a check on stop, and the store link. The check runs on
 * updateChecker's executor. awaitCheck lets the start delay pass on the main looper, waits for the
 * executor, then runs whatever the check posted back. cacheOffer writes a cached answer, and its
 * age decides whether the activity shows the offer at once or checks again.
 */
package com.example.kapsul4d;

import static com.example.kapsul4d.Harness.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public final class UpdateTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;
    private final SharedPreferences cache =
            RuntimeEnvironment.getApplication().getSharedPreferences("update_preferences", Context.MODE_PRIVATE);

    /** Lets onStart's 30-second spacing pass, then waits for the check and its answer. */
    private static void awaitCheck(MainActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The 20-second bound makes get throw TimeoutException, failing the test instead of
        // hanging if the check never ends.
        activity.updateChecker.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        Harness.idle();
    }

    /**
     * Stores version code "5", name "5.0" and a check time age milliseconds ago. For example, age
     * 60_000 dates the check one minute back.
     */
    private void cacheOffer(long age) {
        cache.edit()
                .putLong("checked_at", System.currentTimeMillis() - age)
                .putString("latest_code", "5")
                .putString("latest_name", "5.0")
                .commit();
    }

    @Test
    public void newerVersionOnTheServerShowsThePrompt() throws Exception {
        StandInServer.start();
        // With the server reporting version 2 named 2.0, the prompt and the bar show, and the
        // message carries 2.0.
        StandInServer.version("2", "2.0");
        MainActivity activity = Harness.launch().get();
        awaitCheck(activity);
        assertTrue(shown(activity.updatePrompt));
        assertTrue(shown(activity.bottomPrompts));
        assertEquals(activity.getString(R.string.update_message, "2.0"), activity.updateMessage.getText().toString());

        // After the cache is cleared, a second activity ends with the version endpoint still at
        // one request and no prompt shown.
        cache.edit().clear().commit();
        MainActivity same = Harness.start().get();
        awaitCheck(same);
        assertEquals(1, (int) StandInServer.requests.get(StandInServer.VERSION));
        assertFalse(shown(same.updatePrompt));
    }

    @Test
    public void freshCacheShowsAtOnceAndStaleCacheIsChecked() throws Exception {
        // A one-minute-old cached offer shows the prompt without waiting, and no version request
        // is made.
        cacheOffer(60_000L);
        MainActivity fresh = Harness.start().get();
        assertTrue(shown(fresh.updatePrompt));
        awaitCheck(fresh);
        assertNull(StandInServer.requests.get(StandInServer.VERSION));

        // A two-day-old offer is not shown. The check then gets a 500, which leaves the prompt
        // hidden and keeps checked_at and the cached code as they were.
        cacheOffer(2 * DAY);
        long checkedAt = cache.getLong("checked_at", 0L);
        StandInServer.start();
        StandInServer.answer(StandInServer.VERSION, 500, null, "");
        MainActivity stale = Harness.launch().get();
        assertFalse(shown(stale.updatePrompt));
        awaitCheck(stale);
        assertEquals(1, (int) StandInServer.requests.get(StandInServer.VERSION));
        assertFalse(shown(stale.updatePrompt));
        assertEquals(checkedAt, cache.getLong("checked_at", 0L));
        assertEquals("5", cache.getString("latest_code", null));
    }

    @Test
    public void stopDropsACheckInFlight() throws Exception {
        ActivityController<MainActivity> controller = Harness.start();
        MainActivity activity = controller.get();
        StandInServer.version("2", "2.0");
        // The latch holds the server's answer until it is released, so the activity stops while
        // the check is still in flight. The answer that arrives after stop shows no prompt.
        StandInServer.held = new CountDownLatch(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.pause().stop();
        StandInServer.held.countDown();
        activity.updateChecker.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        Harness.idle();
        assertFalse(shown(activity.updatePrompt));
    }

    @Test
    public void updateNowOpensTheStorePage() throws Exception {
        MainActivity activity = Harness.start().get();
        // Update now opens a VIEW intent for the market details URL of com.example.kapsul4d.
        activity.findViewById(R.id.update_now).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.kapsul4d", store.getDataString());
    }
}
