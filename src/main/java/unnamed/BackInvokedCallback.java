/*
 * Hands a back gesture from the window's dispatcher to MainActivity.handleBack.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.example.kapsul4d.MainActivity;

public final class BackInvokedCallback implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackInvokedCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackInvoked() {
        activity.handleBack();
    }
}
