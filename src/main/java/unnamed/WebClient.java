/*
 * A WebViewClient tied to one MainActivity load token. A finished page of the current load hides
 * the status panel and progress bar and re-evaluates push; a main-frame error of the current load
 * shows the error panel. Navigation itself is left to the WebView.
 */
package unnamed;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.R;

public final class WebClient extends WebViewClient {
    public final MainActivity activity;
    public final int token;

    public WebClient(MainActivity activity, int token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // A page finishing under the error panel leaves the error in place.
        if (!MainActivity.isCurrentLoad(token, view, activity) || activity.errorShown) {
            return;
        }
        activity.statusPanel.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.GONE);
        PushNotifications.refreshSubscription(activity);
        activity.updatePushPrompt();
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && MainActivity.isCurrentLoad(token, view, activity)) {
            activity.showError(R.string.error_page);
        }
    }
}
