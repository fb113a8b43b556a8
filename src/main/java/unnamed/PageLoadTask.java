/*
 * Background and delayed work for MainActivity, chosen by kind. Kind 1 resolves the login link on
 * the load executor and posts the result to the main thread, where the URL is loaded, or the
 * failure shown, only while the load is still current. Kind 0 runs an update check that onStart
 * delayed.
 */
package unnamed;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.R;

public final class PageLoadTask implements Runnable {
    /**
     * Time the link check may take; it ends before MainActivity's 35-second load timeout, so a
     * slow check shows its own failure.
     */
    private static final long RESOLVE_BUDGET_NANOS = 30_000_000_000L;
    public final byte kind;
    public final LoginRedirectResolver resolver;
    public final MainActivity activity;
    public final int token;
    public final UpdateChecker checker;
    public final int generation;
    public final UpdateOfferCallback callback;

    public PageLoadTask(LoginRedirectResolver resolver, MainActivity activity, int token, byte kind) {
        this.kind = kind;
        this.resolver = resolver;
        this.activity = activity;
        this.token = token;
        this.checker = null;
        this.generation = 0;
        this.callback = null;
    }

    public PageLoadTask(UpdateChecker checker, int generation, UpdateOfferCallback callback, byte kind) {
        this.kind = kind;
        this.resolver = null;
        this.activity = null;
        this.token = 0;
        this.checker = checker;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                checker.requestCheck(generation, callback);
                return;
            default:
                String url;
                try {
                    url = resolver.findLoginUrl(
                            new TimeoutGuard(resolver, System.nanoTime() + RESOLVE_BUDGET_NANOS, (byte) 0));
                } catch (Exception e) {
                    // A null URL stands for any failure, cancellation included.
                    url = null;
                }
                String loginUrl = url;
                activity.mainHandler.post(() -> {
                    if (!MainActivity.isCurrentLoad(token, activity.webView, activity)) {
                        return;
                    }
                    if (loginUrl == null) {
                        activity.showError(R.string.error_load);
                        return;
                    }
                    activity.currentUrl = loginUrl;
                    activity.webView.loadUrl(loginUrl);
                });
        }
    }
}
