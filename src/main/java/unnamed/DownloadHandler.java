/*
 * Offers a page's downloads to the user. The download is held as MainActivity.pendingRequest
 * while pendingDialog asks; confirming hands it to the system DownloadManager, with the page's
 * cookies and user agent, into the public Downloads folder with a notification when complete.
 * Either answer clears pendingRequest.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.R;

public final class DownloadHandler implements DownloadListener, DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        // The request is stored before the dialog is built, so onClick always reads the download
        // this dialog names; a second download replaces it and dismisses the earlier dialog, whose
        // download is then dropped, since dismiss does not run onClick.
        activity.pendingRequest = new PendingRequest(url, userAgent, contentDisposition, mimeType);
        if (activity.pendingDialog != null) {
            activity.pendingDialog.dismiss();
        }
        // The file name shown here comes from the same guessFileName inputs as the destination
        // name set on confirm, so the user sees the name that will be written.
        activity.pendingDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.download_title)
                .setMessage(activity.getString(R.string.download_message,
                        URLUtil.guessFileName(url, contentDisposition, mimeType)))
                .setNegativeButton(R.string.cancel, this)
                .setPositiveButton(R.string.download_confirm, this)
                .show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The request is taken and cleared before the button is checked, so a cancel leaves
        // nothing pending.
        PendingRequest pending = activity.pendingRequest;
        activity.pendingRequest = null;
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pending.url));
        // DownloadManager fetches outside the WebView and does not see its cookie store, so the
        // page's cookies are copied over; getCookie returns null when there are none, and the
        // header is then left out.
        String cookies = CookieManager.getInstance().getCookie(pending.url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        if (pending.userAgent != null) {
            request.addRequestHeader("User-Agent", pending.userAgent);
        }
        request.setMimeType(pending.mimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(pending.url, pending.contentDisposition, pending.mimeType));
        // The id that enqueue returns is not kept; progress and completion are left to the system
        // notification set above.
        activity.getSystemService(DownloadManager.class).enqueue(request);
    }
}
