/*
 * Closes only the dialog it was given and leaves the tool screen open, unlike
 * CancelFinishListener, which finishes the activity.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;

// Cancel button of ProgressTask's failure dialog: closes the dialog.
public class DialogDismissListener implements View.OnClickListener {
    public final ProgressTask task;
    public final Dialog dialog;

    public DialogDismissListener(ProgressTask task, Dialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
