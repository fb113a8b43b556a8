/*
 * Registers MainActivity's back callback with the window's dispatcher at the default priority;
 * API 33 and later only, which its caller checks.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackCallbackHelper {
    public static void register(OnBackInvokedDispatcher dispatcher, BackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
