/*
 * Computes the installed version code for MainActivity's lazy IntervalProvider; versionCode reads
 * it for any context's package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.example.kapsul4d.MainActivity;

import java.util.concurrent.Callable;

/**
 * Works as the initializer of MainActivity's IntervalProvider, which runs call once and caches the
 * boxed long it returns.
 */
public final class ContextProvider implements Callable<Object> {
    public final MainActivity activity;

    public ContextProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        return versionCode(activity);
    }

    /**
     * Looks up the caller's own package, so on API 28 and later the long version code is read, and
     * below that the int versionCode is widened to long.
     */
    public static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException is wrapped unchecked, so parseUpdateOffer and call
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
