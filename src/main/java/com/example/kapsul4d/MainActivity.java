/*
 * Hosts the app's single WebView screen. Each startLoad bumps loadToken, builds a fresh WebView,
 * shows the status panel with a spinner, arms a 35-second timeout and submits a background task to
 * the single-thread executor. Callbacks created with a token check isCurrentLoad so results from
 * superseded WebViews or a destroyed activity are dropped. Back presses walk a chain that ends in
 * an exit dialog. A bottom prompt area for push and update offers tracks the status panel, and its
 * height becomes the bottom margin of the content views; lifecycle callbacks pause, schedule
 * update checks and tear everything down.
 */
package com.example.kapsul4d;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.BackCallbackHelper;
import unnamed.BackInvokedCallback;
import unnamed.BrowserChromeClient;
import unnamed.ClickListener;
import unnamed.CollectionUtils;
import unnamed.ContextProvider;
import unnamed.DownloadHandler;
import unnamed.ExitConfirmListener;
import unnamed.InsetsListener;
import unnamed.IntervalProvider;
import unnamed.LayoutChangeListener;
import unnamed.LoadTimeoutTask;
import unnamed.LoginRedirectResolver;
import unnamed.PageLoadTask;
import unnamed.PendingRequest;
import unnamed.PushNotifications;
import unnamed.PushSubscriptions;
import unnamed.UpdateChecker;
import unnamed.UpdateOfferCallback;
import unnamed.WebClient;
import unnamed.WebSettingsHelper;

public final class MainActivity extends Activity {
    public static final int INITIAL_STATE = 0;
    private static final String PUSH_PREFERENCES = "push_preferences";
    /**
     * Delay before loadTimeout runs; it is removed again by showError, restorePreviousPage,
     * onDestroy and every new startLoad.
     */
    public static final int LOAD_TIMEOUT_MILLIS = 35_000;
    public final IntervalProvider intervalProvider;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final LoadTimeoutTask loadTimeout;
    /**
     * WebViews kept behind the current one. restorePreviousPage takes from the tail, startLoad and
     * onDestroy destroy them all, and layoutBottomMargins keeps their margins in step with the
     * visible view.
     */
    public final ArrayDeque<WebView> backStack = new ArrayDeque<>();
    public UpdateChecker updateChecker;
    public Future loadTask;
    /**
     * Incremented by every startLoad and by onDestroy, so a callback carrying an older value fails
     * isCurrentLoad; volatile so a read from another thread sees the latest value.
     */
    public volatile int loadToken;
    public volatile String currentUrl;
    public LoginRedirectResolver pageLoader;
    /**
     * True while the status panel shows an error; it keeps the push prompt hidden and is cleared
     * by history navigation, restorePreviousPage and startLoad.
     */
    public boolean errorShown;
    public boolean imeVisible;
    public WebView webView;
    public View statusPanel;
    public View spinner;
    public TextView statusMessage;
    public Button retryButton;
    public ProgressBar progressBar;
    public View pushPrompt;
    public View bottomPrompts;
    public View updatePrompt;
    public TextView updateMessage;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public PendingRequest pendingRequest;
    public AlertDialog exitDialog;
    public AlertDialog pendingDialog;

    /**
     * The executor has one thread, so load tasks run one after another; cancel(true) in startLoad
     * interrupts a running task, but the next one still waits for that thread.
     */
    public MainActivity() {
        ContextProvider contextProvider = new ContextProvider(this);
        this.intervalProvider = new IntervalProvider(contextProvider);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
        this.loadTimeout = new LoadTimeoutTask(this, (byte) 0);
    }

    /**
     * A result counts only if its token matches the latest startLoad, its WebView is still the
     * current one and the activity is alive. For example, a callback made with token 3 that
     * arrives after a retry raised loadToken to 4 returns false.
     */
    public static final boolean isCurrentLoad(int token, WebView source, MainActivity activity) {
        return token == activity.loadToken
                && source == activity.webView
                && !activity.isDestroyed();
    }

    /**
     * Stops loading and detaches the view from any ViewGroup parent before destroying it, so the
     * layout never holds a destroyed WebView; a view with no parent is just destroyed.
     */
    public static void destroyWebView(WebView view) {
        view.stopLoading();
        ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        if (parent != null) {
            parent.removeView(view);
        }
        view.removeAllViews();
        view.destroy();
    }

    /**
     * Replaces the current WebView with the last stacked one, returning false and changing nothing
     * when the stack is empty. The custom view is hidden and the timeout removed first because
     * both belong to the page being destroyed. The restored view takes back the webview id and is
     * made visible and resumed in case it was hidden or paused while stacked.
     */
    public final boolean restorePreviousPage() {
        if (backStack.isEmpty()) {
            return false;
        }
        hideCustomView();
        mainHandler.removeCallbacks(loadTimeout);
        destroyWebView(webView);
        webView = backStack.removeLast();

        webView.setId(R.id.webview);
        webView.setVisibility(View.VISIBLE);
        webView.onResume();
        // The restored page is treated as loaded: the error state and panels are cleared, and the
        // push prompt is re-evaluated because it depends on both.
        errorShown = false;
        statusPanel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        updatePushPrompt();
        return true;
    }

    /**
     * Enables JavaScript, DOM storage and pinch zoom without on-screen controls, and blocks file
     * and content access, mixed content, third-party cookies and script-opened windows.
     * Multiple-window support stays on so window requests reach the chrome client instead of
     * replacing the page. The token given to both clients lets their callbacks be checked with
     * isCurrentLoad.
     */
    public final void configureWebView(WebView source, int token) {
        WebSettings settings = source.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(true);
        settings.setMediaPlaybackRequiresUserGesture(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebSettingsHelper.applyDefaults(settings);
        }
        // This switch is static and process-wide, so it applies to every WebView in the app, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(false);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(source, false);

        source.setWebChromeClient(new BrowserChromeClient(token, source, this));
        source.setWebViewClient(new WebClient(this, token));
        source.setDownloadListener(new DownloadHandler(this));
    }

    /**
     * Detaches any fullscreen view, shows the WebView again and then notifies the chrome client
     * through the saved callback. Both fields are cleared before onCustomViewHidden runs, so a
     * re-entrant call finds nothing to hide and does not notify twice. With no custom view it only
     * makes the WebView visible.
     */
    public final void hideCustomView() {
        View activeCustomView = customView;
        ViewGroup customViewParent = activeCustomView != null && activeCustomView.getParent() instanceof ViewGroup
                ? (ViewGroup) activeCustomView.getParent()
                : null;
        if (customViewParent != null) {
            customViewParent.removeView(activeCustomView);
        }
        customView = null;

        WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;

        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    /**
     * Each press undoes one thing, in this order: a fullscreen custom view, the soft keyboard, the
     * WebView's own history, a stacked earlier WebView. Only when none applies does it ask to
     * exit.
     */
    public final void handleBack() {
        if (customView != null) {
            hideCustomView();
            return;
        }
        if (imeVisible) {
            // Below API 30 the keyboard is hidden through InputMethodManager; newer versions use
            // the window's insets controller.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                InputMethodManager inputMethodManager = getSystemService(
                        InputMethodManager.class);
                inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            } else {
                WindowInsetsController controller =
                        getWindow().getDecorView().getWindowInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.ime());
                }
            }
            return;
        }
        if (webView.canGoBack()) {
            // Going back in WebView history clears any error panel so the earlier page is visible;
            // unlike restorePreviousPage, it leaves the load timeout in place.
            errorShown = false;
            statusPanel.setVisibility(View.GONE);
            webView.goBack();
            updatePushPrompt();
            return;
        }
        if (restorePreviousPage()) {
            return;
        }
        // A dialog already on screen is not stacked with a second one; a dismissed one is replaced
        // by a new dialog.
        if (exitDialog == null || !exitDialog.isShowing()) {
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.exit_title)
                    .setMessage(R.string.exit_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.exit_confirm, new ExitConfirmListener(this))
                    .show();
        }
    }

    /**
     * Starts over: the token bump invalidates the old WebViews' callbacks and the old task before
     * they are torn down. Every stacked WebView is destroyed, so back can never return to a page
     * from an earlier load.
     */
    public final void startLoad() {
        loadToken++;
        int token = loadToken;
        if (pageLoader != null) {
            pageLoader.disconnect();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        hideCustomView();
        FrameLayout container = findViewById(R.id.main);
        destroyWebView(webView);
        while (!backStack.isEmpty()) {
            destroyWebView(backStack.removeLast());
        }
        webView = new WebView(this);
        webView.setId(R.id.webview);
        // Index 0 puts the WebView beneath the status panel and prompts in the container.
        container.addView(webView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        configureWebView(webView, token);
        currentUrl = null;
        errorShown = false;
        statusPanel.setVisibility(View.VISIBLE);
        // The push prompt is hidden directly; updatePushPrompt would hide it anyway while the
        // status panel is visible.
        pushPrompt.setVisibility(View.GONE);
        updatePromptVisibility();
        spinner.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusMessage.setText(R.string.loading);
        // Removing first leaves only one timeout pending when startLoad runs repeatedly.
        mainHandler.removeCallbacks(loadTimeout);
        mainHandler.postDelayed(loadTimeout, LOAD_TIMEOUT_MILLIS);
        // A new resolver is made for each load, so the disconnect above only reaches the one that
        // was superseded.
        pageLoader = new LoginRedirectResolver(WebSettings.getDefaultUserAgent(this));
        loadTask = executor.submit(new PageLoadTask(pageLoader, this, token, (byte) 1));
    }

    /**
     * Returns early once the activity is destroyed, because its views and WebView may already be
     * torn down. Setting errorShown keeps the push prompt hidden until the error is cleared.
     */
    public final void showError(int messageRes) {
        if (isDestroyed()) {
            return;
        }
        errorShown = true;
        mainHandler.removeCallbacks(loadTimeout);
        webView.stopLoading();
        progressBar.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
        statusMessage.setText(messageRes);
        retryButton.setVisibility(View.VISIBLE);
        updatePushPrompt();
    }

    /**
     * The bottom container is visible when either prompt is, and margins are recomputed because
     * its height may now count or not. Before onCreate has found the views, it does nothing.
     */
    public final void updatePromptVisibility() {
        if (bottomPrompts == null) {
            return;
        }
        bottomPrompts.setVisibility(pushPrompt.getVisibility() == View.VISIBLE
                || updatePrompt.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        layoutBottomMargins();
    }

    /**
     * The prompt appears only when a page is shown without error, at least one push subscription
     * exists, and push cannot deliver yet. It cannot deliver when it is disabled in preferences,
     * when the permission is missing on API 33 and later, or when notifications are blocked in
     * system settings.
     */
    public final void updatePushPrompt() {
        if (pushPrompt == null) {
            return;
        }
        boolean show = false;
        if (statusPanel.getVisibility() == View.GONE && !errorShown) {
            ArrayList<Object> subscriptions;

            // The values are copied while holding the shared lock, so the emptiness check does not
            // read a map another thread may be changing.
            synchronized (PushSubscriptions.lock) {
                subscriptions = new ArrayList<>(PushSubscriptions.subscriptions.values());
            }
            if (!subscriptions.isEmpty()) {
                SharedPreferences preferences =
                        getSharedPreferences(PUSH_PREFERENCES, MODE_PRIVATE);
                // Prompt while push is off or notifications cannot be shown.
                show = !preferences.getBoolean("enabled", false)
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                                        != PackageManager.PERMISSION_GRANTED)
                        || !getSystemService(NotificationManager.class)
                                .areNotificationsEnabled();
            }
        }
        pushPrompt.setVisibility(show ? View.VISIBLE : View.GONE);
        updatePromptVisibility();
    }

    /**
     * Gives the current WebView, status panel, custom view and every stacked WebView a bottom
     * margin equal to the prompt area's height, or 0 when it is hidden. For example, with a
     * visible 120-pixel prompt bar each gets bottomMargin 120 and topMargin 0. Views whose margins
     * already match are skipped to avoid needless relayouts, and views without FrameLayout
     * parameters are left alone. The progress bar only has its top margin reset.
     */
    public final void layoutBottomMargins() {
        if (webView == null || bottomPrompts == null) {
            return;
        }
        int bottom = bottomPrompts.getVisibility() == View.VISIBLE
                ? bottomPrompts.getHeight() : 0;
        View[] views = {webView, statusPanel, customView};
        ArrayList<View> visibleTargets = new ArrayList<>();
        for (View view : views) {
            if (view != null) {
                visibleTargets.add(view);
            }
        }
        Collection<?> stackedViews = CollectionUtils.toList(backStack);
        ArrayList<Object> targets = new ArrayList<>(visibleTargets.size() + stackedViews.size());
        targets.addAll(visibleTargets);
        targets.addAll(stackedViews);
        for (Object item : targets) {
            View target = (View) item;
            ViewGroup.LayoutParams parameters = target.getLayoutParams();
            FrameLayout.LayoutParams layout =
                    parameters instanceof FrameLayout.LayoutParams
                            ? (FrameLayout.LayoutParams) parameters
                            : null;
            if (layout != null && (layout.bottomMargin != bottom || layout.topMargin != 0)) {
                layout.bottomMargin = bottom;
                layout.topMargin = 0;
                target.setLayoutParams(layout);
            }
        }
        ViewGroup.LayoutParams parameters = progressBar.getLayoutParams();
        FrameLayout.LayoutParams layout =
                parameters instanceof FrameLayout.LayoutParams
                        ? (FrameLayout.LayoutParams) parameters
                        : null;
        if (layout != null && layout.topMargin != 0) {
            layout.topMargin = 0;
            progressBar.setLayoutParams(layout);
        }
    }

    /**
     * Shows the offered version in the update prompt, or hides the prompt when there is no offer.
     */
    public final void renderUpdateOffer(UpdatePolicy.Offer offer) {
        if (offer == null) {
            updatePrompt.setVisibility(View.GONE);
        } else {
            updateMessage.setText(getString(R.string.update_message, offer.versionName));
            updatePrompt.setVisibility(View.VISIBLE);
        }
        updatePromptVisibility();
    }

    @Override
    public final void onBackPressed() {
        handleBack();
    }

    /**
     * Any new intent, such as a tapped notification reaching the existing activity, restarts the
     * load from scratch; the intent's contents are not read.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startLoad();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before startLoad, which uses them; the layout's own webview is
        // destroyed and replaced at once by startLoad.
        setContentView(R.layout.activity_main);

        View root = findViewById(R.id.main);
        root.setOnApplyWindowInsetsListener(new InsetsListener(this));
        root.requestApplyInsets();

        webView = findViewById(R.id.webview);
        statusPanel = findViewById(R.id.status_panel);
        spinner = findViewById(R.id.spinner);
        statusMessage = findViewById(R.id.status_message);
        retryButton = findViewById(R.id.retry);
        progressBar = findViewById(R.id.page_progress);
        pushPrompt = findViewById(R.id.push_prompt);
        bottomPrompts = findViewById(R.id.bottom_prompts);
        updatePrompt = findViewById(R.id.update_prompt);
        updateMessage = findViewById(R.id.update_message);
        updateChecker = new UpdateChecker(Objects.requireNonNull(getApplicationContext()),
                ((Number) intervalProvider.get()).longValue());

        bottomPrompts.addOnLayoutChangeListener(new LayoutChangeListener(this));
        // The byte selects the listener's action for each button: 0 for update now, 1 for
        // accepting notifications and 2 for retry.
        findViewById(R.id.update_now).setOnClickListener(new ClickListener(this, (byte) 0));
        findViewById(R.id.accept_notifications).setOnClickListener(new ClickListener(this, (byte) 1));
        retryButton.setOnClickListener(new ClickListener(this, (byte) 2));

        // On API 33 and later, back gestures also arrive through the back dispatcher;
        // onBackPressed covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCallbackHelper.register(getOnBackInvokedDispatcher(),
                    new BackInvokedCallback(this));
        }

        startLoad();
    }

    @Override
    public final void onPause() {
        if (webView != null) {
            webView.onPause();
            // Cookies are flushed to storage on pause, so they persist even if the process is then
            // killed in the background.
            CookieManager.getInstance().flush();
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 2041 that carry an answer are recorded. An empty grant
        // array, which comes when the request is interrupted, just refreshes the prompt.
        if (requestCode == 2041 && grantResults.length != 0) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            getSharedPreferences(PUSH_PREFERENCES, MODE_PRIVATE)
                    .edit()
                    .putBoolean("permission_denied", !granted)
                    .apply();
            if (granted) {
                PushNotifications.subscribe(this);
            }
        }
        updatePushPrompt();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // The subscription is refreshed only while a page is displayed, that is, while the
            // status panel is gone.
            if (statusPanel.getVisibility() == View.GONE) {
                PushNotifications.refreshSubscription(this);
            }
            updatePushPrompt();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each start hands the checker a new callback for renderUpdateOffer after cancelling its
        // pending work, so only the latest callback receives results.
        UpdateChecker checker = updateChecker;
        if (checker != null) {
            UpdateOfferCallback callback = new UpdateOfferCallback(1, this, MainActivity.class, "renderUpdateOffer",
                    "renderUpdateOffer$app(Lcom/example/kapsul4d/UpdatePolicy$Offer;)V", 0, (byte) 1);
            SharedPreferences preferences = checker.preferences;
            if (!checker.closed) {
                checker.cancel();
                checker.callback = callback;
                // The generation is captured so that the guard below can tell whether the callback
                // or another call changed the checker, in which case no check is scheduled.
                int generation = checker.generation;
                long now = System.currentTimeMillis();
                long checkedAt = preferences.getLong("checked_at", 0L);
                long elapsed = now - checkedAt;
                // An offer cached within the last day is shown at once.
                boolean fresh = checkedAt > 0L && 0L <= elapsed && elapsed < 86400001L;
                callback.invoke(fresh
                        ? PushNotifications.parseUpdateOffer(checker.context,
                                preferences.getString("latest_code", "0"),
                                preferences.getString("latest_name", ""))
                        : null);
                // A new check runs when the cache is missing or older than five minutes,
                // at least 30 seconds after the previous one.
                if (!checker.closed && checker.generation == generation && checker.callback == callback
                        && (!fresh || elapsed >= 300000L)) {
                    // For example, a previous check 12 seconds ago gives a delay of 18000, so the
                    // check is posted 18 seconds later; once 30 seconds have passed, the delay is
                    // 0 or less and it runs now.
                    long delay = 30000L - (SystemClock.elapsedRealtime() - checker.lastCheckTime);
                    if (delay > 0L) {
                        checker.handler.postDelayed(new PageLoadTask(checker, generation, callback, (byte) 0), delay);
                        return;
                    }
                    checker.requestCheck(generation, callback);
                }
            }
        }
    }

    @Override
    public final void onStop() {
        // Update work stops while the activity is not visible; onStart schedules it again.
        if (updateChecker != null) {
            updateChecker.cancel();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The token bump makes in-flight callbacks fail isCurrentLoad before the executor is
        // interrupted and all handler messages, the timeout included, are dropped.
        loadToken++;
        if (pageLoader != null) {
            pageLoader.disconnect();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
        if (updateChecker != null) {
            updateChecker.cancel();
            // Marking the checker closed makes onStart skip it, and its executor is stopped for
            // good.
            updateChecker.closed = true;
            updateChecker.executor.shutdownNow();
        }
        hideCustomView();
        destroyWebView(webView);
        while (!backStack.isEmpty()) {
            destroyWebView(backStack.removeLast());
        }
        super.onDestroy();
    }
}
