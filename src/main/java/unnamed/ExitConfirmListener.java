/*
 * The exit dialog's confirm button: finishes MainActivity.
 */
package unnamed;

import android.content.DialogInterface;

import com.example.kapsul4d.MainActivity;

public final class ExitConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so any button this listener is attached to finishes
        // MainActivity.
        activity.finish();
    }
}
