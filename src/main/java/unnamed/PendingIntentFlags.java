package unnamed;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Common {@link PendingIntent} flags used when constructing PendingIntent instances.
 */
public abstract class PendingIntentFlags {
    /**
     * {@link PendingIntent#FLAG_MUTABLE} for devices running Android 12 or higher, otherwise no
     * flag.
     */
    public static final int MUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_MUTABLE
            : 0;
}
