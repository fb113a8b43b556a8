/*
 * Fails a call made below API 26, the level its callers check for.
 */
package unnamed;

import android.os.Build;

public final class ApiLevelGuard {
    public static void ensure() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new IllegalStateException("Requires API 26, running " + Build.VERSION.SDK_INT);
        }
    }
}
