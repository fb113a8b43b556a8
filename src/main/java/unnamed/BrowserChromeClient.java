/*
 * A WebChromeClient tied to one MainActivity load token and WebView. Most callbacks first call
 * MainActivity.isCurrentLoad, so events from a stale load are ignored. Progress drives the activity's
 * progress bar. A popup opened by a user gesture gets a new WebView, while the opener is hidden,
 * paused and pushed on backStack. onCloseWindow either restores the previous page or drops a
 * stacked one. Fullscreen custom views take the WebView's place. All permission requests are
 * denied.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.R;

import java.util.ArrayDeque;
import java.util.Objects;

public final class BrowserChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public final int token;
    public final WebView webView;

    public BrowserChromeClient(int token, WebView webView, MainActivity activity) {
      this.activity = activity;
      this.token = token;
      this.webView = webView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
      if (!MainActivity.isCurrentLoad(token, view, activity)) return;
      ProgressBar progressBar = activity.progressBar;
      if (progressBar == null) {
        NullChecks.throwUninitialized("progress");
        throw null;
      }
      progressBar.setProgress(newProgress);
      // The bar shows only while loading and with no error panel: progress 60 with no error is
      // VISIBLE, and 100 is GONE.
      progressBar.setVisibility(
          (newProgress < 100 && !activity.errorShown) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
      request.deny();
    }

    @Override
    public final boolean onCreateWindow(
        WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      LoadTimeoutTask timeout = activity.loadTimeout;
      Handler handler = activity.mainHandler;
      ArrayDeque<WebView> backStack = activity.backStack;

      // Popups are refused for a stale view, without a user gesture, or while the error panel is
      // shown.
      if (!MainActivity.isCurrentLoad(token, view, activity)) return false;
      if (!isUserGesture) return false;
      if (activity.errorShown) return false;
      // At most three pages wait behind popups.
      if (backStack.size() >= 3) {
        Toast.makeText(activity,
                R.string.web_popup_limit, Toast.LENGTH_SHORT)
            .show();
        return false;
      }

      Object obj = resultMsg.obj;
      WebView.WebViewTransport transport =
          obj instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) obj : null;
      // Without a WebViewTransport nothing has been changed yet, so refusing here leaves the
      // current page as it was.
      if (transport == null) return false;

      activity.hideCustomView();

      WebView popupWebView = new WebView(activity);
      popupWebView.setId(R.id.webview);
      // The popup is configured with this client's token, so it belongs to the same load as the
      // opener.
      activity.configureWebView(popupWebView, token);

      // Clearing the opener's id leaves R.id.webview on the popup alone.
      view.setId(View.NO_ID);
      view.setVisibility(View.GONE);
      // The opener is paused rather than destroyed, so restorePreviousPage can bring it back from
      // backStack.
      view.onPause();
      backStack.addLast(view);

      activity.webView = popupWebView;
      FrameLayout root = activity.findViewById(R.id.main);
      // Index 0 puts the popup at the bottom of the root's children, under the status panel and
      // other overlays.
      root.addView(popupWebView, 0, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

      // Resets the loading overlay for the popup: panel and spinner visible, retry hidden, opening
      // message shown.
      activity.errorShown = false;
      View panel = activity.statusPanel;
      if (panel == null) { NullChecks.throwUninitialized("panel"); throw null; }
      panel.setVisibility(View.VISIBLE);
      View spinner = activity.spinner;
      if (spinner == null) { NullChecks.throwUninitialized("spinner"); throw null; }
      spinner.setVisibility(View.VISIBLE);
      View retryButton = activity.retryButton;
      if (retryButton == null) { NullChecks.throwUninitialized("retry"); throw null; }
      retryButton.setVisibility(View.GONE);
      TextView statusMessage = activity.statusMessage;
      if (statusMessage == null) { NullChecks.throwUninitialized("message"); throw null; }
      statusMessage.setText(R.string.web_opening);

      activity.updatePushPrompt();
      // Removing the callback first leaves a single pending timeout, restarted at 35 seconds for
      // the popup.
      handler.removeCallbacks(timeout);
      handler.postDelayed(timeout, MainActivity.LOAD_TIMEOUT_MILLIS);

      // The transport must get the WebView before the message is sent. Returning true tells the
      // WebView that a window was created.
      transport.setWebView(popupWebView);
      resultMsg.sendToTarget();
      return true;
    }

    @Override
    public final void onCloseWindow(WebView window) {
      Objects.requireNonNull(window);
      // Here the token is compared with activity.loadToken directly, and a destroyed activity is
      // also ignored.
      if (token != activity.loadToken) return;
      if (activity.isDestroyed()) return;

      WebView current = activity.webView;
      if (current == null) { NullChecks.throwUninitialized("web"); throw null; }
      // Closing the visible popup goes back to the page beneath it. Closing a stacked page
      // destroys it only when it was in backStack.
      if (window == current) {
        activity.restorePreviousPage();
        return;
      }
      if (activity.backStack.remove(window)) MainActivity.destroyWebView(window);
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
      Objects.requireNonNull(view);
      Objects.requireNonNull(customViewCallback);

      // Refused views get onCustomViewHidden, so the caller is told its view will not be shown.
      if (!MainActivity.isCurrentLoad(token, webView, activity)) {
        customViewCallback.onCustomViewHidden();
        return;
      }
      // Only one custom view is shown at a time.
      if (activity.customView != null) {
        customViewCallback.onCustomViewHidden();
        return;
      }

      // The view and its callback are kept so hideCustomView can undo this later.
      activity.customView = view;
      activity.customViewCallback = customViewCallback;
      View main = activity.webView;
      if (main == null) { NullChecks.throwUninitialized("web"); throw null; }
      main.setVisibility(View.GONE);
      FrameLayout root = activity.findViewById(R.id.main);
      root.addView(view, 0, new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      activity.layoutBottomMargins();
    }

    @Override
    public final void onHideCustomView() {
      if (!MainActivity.isCurrentLoad(token, webView, activity)) return;
      activity.hideCustomView();
    }
  }
