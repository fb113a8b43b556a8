/*
 * Watches the bottom prompt area: when its height changes, the content's bottom margins follow.
 */
package unnamed;

import android.view.View;

import com.example.kapsul4d.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
            activity.layoutBottomMargins();
        }
    }
}
