/*
 * Drives MainActivity under Robolectric to check how its WebView screen handles popup windows,
 * fullscreen video, the back key, the bottom prompt bar and file downloads. Each test starts from
 * pageShown, which launches the activity through Harness and completes the first page load. The
 * tests then fire the same WebView callbacks the platform would, through the WebView's shadow.
 * openPopup calls the WebChromeClient's onCreateWindow the way a page opening a new window does.
 * Assertions read the activity's back stack, views, layout params and dialogs.
 */
package com.example.kapsul4d;

import static com.example.kapsul4d.Harness.finishPage;
import static com.example.kapsul4d.Harness.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.graphics.Insets;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;


import unnamed.BackInvokedCallback;

@RunWith(RobolectricTestRunner.class)
public final class NavigationTest {
    /**
     * Returns what onCreateWindow answers: true when the activity takes the new window, false when
     * it declines. userGesture is passed straight through, so tests can check how windows opened
     * without a gesture are treated.
     */
    private static boolean openPopup(MainActivity activity, boolean userGesture) {
        WebView opener = activity.webView;
        // The result message carries a WebViewTransport for the opener and a main-looper Handler.
        // This is the shape onCreateWindow expects, so the client can place the new WebView in the
        // transport and send the message.
        Message result = Message.obtain(new Handler(Looper.getMainLooper()), 0, opener.new WebViewTransport());
        return shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, userGesture, result);
    }

    /**
     * Launches the activity and completes its first page load, the starting point for every test
     * in this class.
     */
    private static MainActivity pageShown() throws Exception {
        MainActivity activity = Harness.start().get();
        finishPage(activity);
        return activity;
    }

    @Test
    public void popupsStackTheirOpenersUpToThree() throws Exception {
        MainActivity activity = pageShown();
        WebView opener = activity.webView;

        // A window opened without a user gesture is refused. The gesture one that follows becomes
        // the shown WebView and keeps the R.id.webview id, while the opener is pushed onto
        // backStack, hidden and paused.
        assertFalse(openPopup(activity, false));
        assertTrue(openPopup(activity, true));
        assertEquals(R.id.webview, activity.webView.getId());
        assertSame(opener, activity.backStack.peekLast());
        assertFalse(shown(opener));
        assertTrue(shadowOf(opener).wasOnPauseCalled());
        // Two more popups put three openers on the stack. The fourth popup is refused, and a toast
        // with the web_popup_limit text is shown.
        assertTrue(openPopup(activity, true));
        assertTrue(openPopup(activity, true));
        assertFalse(openPopup(activity, true));
        assertEquals(activity.getString(R.string.web_popup_limit), ShadowToast.getTextOfLatestToast());

        // Closing the top popup makes the last opener on the stack the shown WebView and pops it,
        // leaving two of the three openers.
        WebView second = activity.backStack.peekLast();
        shadowOf(activity.webView).getWebChromeClient().onCloseWindow(activity.webView);
        assertSame(second, activity.webView);
        assertTrue(shown(second));
        assertEquals(2, activity.backStack.size());
    }

    @Test
    public void fullscreenViewTakesThePageAndBackHidesIt() throws Exception {
        MainActivity activity = pageShown();
        View video = new View(activity);
        // A one-element array lets the lambda count how many times onCustomViewHidden is called.
        int[] hidden = {0};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

        // The custom view is added to the R.id.main root and the page is hidden. One back press
        // then removes the view, shows the page again and calls the callback exactly once.
        shadowOf(activity.webView).getWebChromeClient().onShowCustomView(video, callback);
        assertSame(activity.findViewById(R.id.main), video.getParent());
        assertFalse(shown(activity.webView));
        activity.onBackPressed();
        assertNull(video.getParent());
        assertTrue(shown(activity.webView));
        assertEquals(1, hidden[0]);
    }

    @Test
    public void backWalksKeyboardHistoryStackThenAsksToExit() throws Exception {
        // Makes Robolectric route back through OnBackInvokedCallback, which the last step of this
        // test reads from the dispatcher.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        MainActivity activity = pageShown();
        View root = activity.findViewById(R.id.main);
        // The insets give system bars of 24 at the top and 48 at the bottom, with the keyboard
        // visible. The root takes the bar sizes as its padding, and the activity records
        // imeVisible.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setVisible(WindowInsets.Type.ime(), true)
                .build());
        assertTrue(activity.imeVisible);
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
        shadowOf(activity.webView).setCanGoBack(true);
        // While the keyboard is up, back does not walk history even though the page can go back,
        // so goBack is never called.
        activity.onBackPressed();
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());

        // Once the keyboard flag is cleared, the same back press calls goBack once.
        activity.imeVisible = false;
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        // With no history left, back closes the open popup, and the opener becomes the shown
        // WebView again.
        shadowOf(activity.webView).setCanGoBack(false);
        WebView opener = activity.webView;
        openPopup(activity, true);
        activity.onBackPressed();
        assertSame(opener, activity.webView);

        // API 35 sends back through the callback that onCreate registered.
        OnBackInvokedCallback back =
                activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
        assertTrue(back instanceof BackInvokedCallback);
        // With nothing left to close, back shows the exit dialog. Its positive button finishes the
        // activity once the looper has run the click.
        back.onBackInvoked();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentMarginsFollowThePromptBar() throws Exception {
        MainActivity activity = pageShown();
        // Measures the prompt bar at 320 pixels wide and lays it out 120 pixels high, from y 300
        // to 420. After this layout, the WebView and the status panel both have a 120 bottom
        // margin, the bar's height.
        activity.bottomPrompts.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        activity.bottomPrompts.layout(0, 300, 320, 300 + 120);
        assertTrue(shown(activity.bottomPrompts));
        assertEquals(120, ((FrameLayout.LayoutParams) activity.webView.getLayoutParams()).bottomMargin);
        assertEquals(120, ((FrameLayout.LayoutParams) activity.statusPanel.getLayoutParams()).bottomMargin);

        // After the push prompt is hidden and the bar's visibility is refreshed, both bottom
        // margins drop back to 0.
        activity.pushPrompt.setVisibility(View.GONE);
        activity.updatePromptVisibility();
        assertEquals(0, ((FrameLayout.LayoutParams) activity.webView.getLayoutParams()).bottomMargin);
        assertEquals(0, ((FrameLayout.LayoutParams) activity.statusPanel.getLayoutParams()).bottomMargin);
    }

    @Test
    public void downloadsAreOfferedThenEnqueued() throws Exception {
        MainActivity activity = pageShown();
        DownloadListener downloads = shadowOf(activity.webView).getDownloadListener();
        DownloadManager manager = activity.getSystemService(DownloadManager.class);

        // Starting a download opens a confirmation dialog held in pendingDialog. The negative
        // button clears pendingRequest and enqueues nothing with DownloadManager.
        downloads.onDownloadStart("https://login.example/bukti.pdf", "agen", null, "application/pdf", 10);
        assertTrue(activity.pendingDialog.isShowing());
        activity.pendingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons deliver their clicks through a posted message, so the main looper is
        // idled before the results are read.
        Harness.idle();
        assertNull(activity.pendingRequest);
        assertEquals(0, shadowOf(manager).getRequestCount());

        // Offering the same file again and confirming it clears pendingRequest and enqueues one
        // request whose URI is the download URL.
        downloads.onDownloadStart("https://login.example/bukti.pdf", "agen", null, "application/pdf", 10);
        activity.pendingDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertNull(activity.pendingRequest);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("https://login.example/bukti.pdf", shadowOf(request).getUri().toString());
    }
}
