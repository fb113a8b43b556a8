/*
 * Tracks the window insets on MainActivity's root: whether the keyboard shows, and padding that
 * keeps the content clear of the system bars. Below API 30 the keyboard counts as shown when the
 * bottom inset is larger than the stable one, and the padding follows the system window insets.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.example.kapsul4d.MainActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.imeVisible = insets.isVisible(WindowInsets.Type.ime());
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        } else {
            activity.imeVisible = insets.getSystemWindowInsetBottom() > insets.getStableInsetBottom();
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
