/*
 * MainActivity's load timeout (kind 0). It shows the timeout error only while the status panel
 * still shows its spinner, that is while no page has finished and no error is shown; back
 * navigation leaves it pending on purpose, so otherwise it does nothing.
 */
package unnamed;

import android.view.View;

import com.example.kapsul4d.MainActivity;
import com.example.kapsul4d.R;

public final class LoadTimeoutTask implements Runnable {
    public final MainActivity activity;
    public final byte kind;

    public LoadTimeoutTask(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!activity.errorShown
                && activity.statusPanel.getVisibility() == View.VISIBLE
                && activity.spinner.getVisibility() == View.VISIBLE) {
            activity.showError(R.string.error_timeout);
        }
    }
}
