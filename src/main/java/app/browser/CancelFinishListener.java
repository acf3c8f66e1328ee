package app.browser;

import android.content.DialogInterface;

// Cancelling ProgressTask's failure dialog (back key) closes the tool screen.
public class CancelFinishListener implements DialogInterface.OnCancelListener {
    public final ProgressTask task;

    public CancelFinishListener(ProgressTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.finish();
    }
}
