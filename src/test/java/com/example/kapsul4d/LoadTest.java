/*
 * Robolectric tests of MainActivity's page load, run through Harness against StandInServer's
 * answers. Each test starts the app, waits on loadTask and the main looper, plays the WebView's
 * part by calling its clients directly, and then checks the loaded URL, status panel and retry
 * button. They cover the link resolving to the login page, each way the link check fails followed
 * by a working retry, the 35-second timeout, the progress bar, and lifecycle calls including a
 * check that finishes after the activity is destroyed.
 */
package com.example.kapsul4d;

import static com.example.kapsul4d.Harness.awaitLoad;
import static com.example.kapsul4d.Harness.finishPage;
import static com.example.kapsul4d.Harness.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public final class LoadTest {
    @Test
    public void loadsTheLoginPageThenHidesThePanel() throws Exception {
        MainActivity activity = Harness.start().get();

        // The resolved login URL is both loaded and kept as currentUrl, while the status panel
        // stays up until the page finishes.
        assertEquals(StandInServer.LOGIN_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(StandInServer.LOGIN_PAGE, activity.currentUrl);
        assertTrue(shown(activity.statusPanel));
        finishPage(activity);
        assertFalse(shown(activity.statusPanel));
    }

    @Test
    public void failedChecksShowRetryAndRetryLoads() throws Exception {
        MainActivity activity = Harness.start().get();
        String link = StandInServer.LINK;
        // Each case sets answers that the link check must reject, and the app must then show
        // error_load with a retry button.
        Runnable[] failures = {
            () -> { // six redirects
                redirect(link, "https://login.example/1");
                for (int hop = 1; hop <= 5; hop++) {
                    redirect("https://login.example/" + hop, "/" + (hop + 1));
                }
                StandInServer.answer("https://login.example/6", 200, null, "");
            },
            () -> StandInServer.answer(link, 500, null, ""),
            () -> StandInServer.answer(link, 200, null, ""),
            () -> { // a page on the link service's own domain
                redirect(link, "https://www.redirect.example/masuk");
                StandInServer.answer("https://www.redirect.example/masuk", 200, null, "");
            },
            () -> redirect(link, "http://login.example/masuk"),
            () -> { // a loop, which ends before the link is asked for again
                redirect(link, "https://login.example/a");
                redirect("https://login.example/a", link);
            },
        };
        for (Runnable failure : failures) {
            // Each case runs on a fresh server; the later count check expects one request to the
            // link, which holds only if start resets the counts.
            StandInServer.start();
            failure.run();
            activity.startLoad();
            awaitLoad(activity);
            // No failing case reaches loadUrl, because PageLoadTask turns any failure into a null
            // URL and shows the error instead.
            assertNull(shadowOf(activity.webView).getLastLoadedUrl());
            assertEquals(activity.getString(R.string.error_load), activity.statusMessage.getText().toString());
            assertTrue(shown(activity.retryButton));
        }
        // Only the last case, the loop, is counted: the check stops at the redirect back to the
        // link before asking it again.
        assertEquals(1, (int) StandInServer.requests.get(link));

        StandInServer.start();
        // With working answers back, the retry button runs startLoad, which reaches the login page
        // and hides the button.
        activity.retryButton.performClick();
        awaitLoad(activity);
        assertEquals(StandInServer.LOGIN_PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(shown(activity.retryButton));

        // The proxy answers true to isForMainFrame, the one method WebClient calls on the request;
        // the error object is passed as null because WebClient does not read it.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> true);
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, mainFrame, null);
        assertEquals(activity.getString(R.string.error_page), activity.statusMessage.getText().toString());
        assertTrue(shown(activity.retryButton));
    }

    private static void redirect(String from, String to) {
        StandInServer.answer(from, 302, to, "");
    }

    @Test
    public void timeoutShowsAnErrorOnlyWhileLoading() throws Exception {
        MainActivity activity = Harness.start().get();
        // Advancing 35 seconds with no page finished runs the timeout while the spinner still
        // shows, so the timeout error appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(activity.getString(R.string.error_timeout), activity.statusMessage.getText().toString());
        assertTrue(shown(activity.retryButton));

        activity.retryButton.performClick();
        awaitLoad(activity);
        finishPage(activity);
        // The page has finished, so the pending timeout finds the status panel gone and does
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertFalse(shown(activity.statusPanel));
        assertFalse(activity.errorShown);
    }

    @Test
    public void progressBarFollowsThePage() throws Exception {
        MainActivity activity = Harness.start().get();
        WebView page = activity.webView;

        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        assertTrue(shown(activity.progressBar));
        assertEquals(60, activity.progressBar.getProgress());
        // At 100 the bar hides, while 60 showed it with its progress set.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(shown(activity.progressBar));
    }

    @Test
    public void lifecycleReachesTheWebViewAndDropsLateResults() throws Exception {
        ActivityController<MainActivity> controller = Harness.start();
        MainActivity activity = controller.get();
        activity.startLoad();
        awaitLoad(activity);
        controller.pause();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled());
        assertFalse(shadowOf(activity.webView).wasOnResumeCalled());
        controller.resume();
        assertTrue(shadowOf(activity.webView).wasOnResumeCalled());

        // The latch holds the server, so the second activity's link check is still blocked when
        // that activity is destroyed.
        StandInServer.held = new CountDownLatch(1);
        ActivityController<MainActivity> late = Robolectric.buildActivity(MainActivity.class).setup();
        WebView page = late.get().webView;
        late.pause().stop().destroy();
        StandInServer.held.countDown();
        // Once the released check ends, the executor has terminated; idling then runs its posted
        // result, which isCurrentLoad drops, so nothing loads and no error shows.
        assertTrue(late.get().executor.awaitTermination(10, TimeUnit.SECONDS));
        Harness.idle();
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertFalse(late.get().errorShown);
    }
}
