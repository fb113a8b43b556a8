/*
 * Asks the update endpoint for the latest version, one check at a time on its own thread. A check
 * belongs to a generation and a callback: cancel bumps the generation, drops pending handler work
 * and disconnects a running request, so a result reaches its callback only while neither has
 * changed and the checker is not closed. A check stores what it found in the checker's own
 * preferences; a failed one changes nothing. As in LoginRedirectResolver, the connection is
 * published under lock so that cancel can abort it from the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public final class UpdateChecker {
    private static final String VERSION_URL = "https://redirect.example/mobile-version";
    private static final long CHECK_BUDGET_NANOS = 15_000_000_000L;
    public final Context context;
    public final long versionCode;
    public final SharedPreferences preferences;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Object lock = new Object();
    public volatile boolean closed;
    public volatile boolean disconnected;
    public UpdateOfferCallback callback;
    /** Changed only on the main thread, and under lock so that the check's thread can read it. */
    public int generation;
    public long lastCheckTime;
    public HttpsURLConnection connection;

    public UpdateChecker(Context context, long versionCode) {
        this.context = context;
        this.versionCode = versionCode;
        this.preferences = context.getSharedPreferences("update_preferences", Context.MODE_PRIVATE);
    }

    public final void cancel() {
        HttpsURLConnection running;
        synchronized (lock) {
            generation++;
            disconnected = true;
            running = connection;
            connection = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (running != null) {
            running.disconnect();
        }
    }

    public final void requestCheck(int generation, UpdateOfferCallback callback) {
        if (closed || generation != this.generation || callback != this.callback) {
            return;
        }
        lastCheckTime = SystemClock.elapsedRealtime();
        executor.execute(() -> check(generation, callback));
    }

    private void check(int generation, UpdateOfferCallback callback) {
        synchronized (lock) {
            // A cancel since requestCheck leaves this check disconnected.
            if (generation != this.generation) {
                return;
            }
            disconnected = false;
        }
        TimeoutGuard timeout = new TimeoutGuard(this, System.nanoTime() + CHECK_BUDGET_NANOS, (byte) 1);
        HttpsURLConnection request = null;
        String code;
        String name;
        try {
            request = (HttpsURLConnection) SafeUris.parseSecure(VERSION_URL).toURL().openConnection();
            synchronized (lock) {
                timeout.checkCancelledOrTimedOut();
                connection = request;
            }
            request.setConnectTimeout(timeout.remainingMillis());
            request.setReadTimeout(timeout.remainingMillis());
            request.setUseCaches(false);
            if (request.getResponseCode() != 200) {
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = request.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            timeout.checkCancelledOrTimedOut();
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            code = String.valueOf(answer.getLong("versionCode"));
            name = answer.getString("versionName");
        } catch (IOException | JSONException e) {
            return;
        } finally {
            if (request != null) {
                timeout.clearConnection(request);
                request.disconnect();
            }
        }
        preferences.edit()
                .putLong("checked_at", System.currentTimeMillis())
                .putString("latest_code", code)
                .putString("latest_name", name)
                .apply();
        handler.post(() -> {
            if (!closed && generation == this.generation && callback == this.callback) {
                callback.invoke(PushNotifications.parseUpdateOffer(context, code, name));
            }
        });
    }
}
