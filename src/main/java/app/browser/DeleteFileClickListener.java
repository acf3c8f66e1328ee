/*
 * Confirms and carries out deletion of one file or folder chosen in the browser's operation
 * dialog. A click opens a confirmation alert and closes the operation dialog at once. OK deletes
 * the target, toasts the outcome, shows an interstitial and refreshes the listing, while Cancel or
 * back only closes the alert.
 */
package app.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;

import java.io.File;

public class DeleteFileClickListener implements View.OnClickListener {
    public final FileBrorActivity_pdf.OperationDialog parent;

    public final File file;
    public final Dialog dialog;

    /**
     * parent supplies the activity used for the alert and the refresh; dialog is the operation
     * dialog, which closes once the alert appears.
     */
    public DeleteFileClickListener(FileBrorActivity_pdf.OperationDialog parent, File file, Dialog dialog) {
        this.parent = parent;
        this.file = file;

        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.activity);
        builder.setMessage("Are you sure you want to delete " + file.getName() + " ?");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        boolean status = false;
                        try {
                            // Folders go through FileFilters.deleteRecursively because File.delete
                            // only removes a folder that is already empty.
                            if (file.isDirectory()) {
                                status = FileFilters.deleteRecursively(file);
                            } else {
                                // File.delete reports failure by returning false rather than
                                // throwing, which leaves status false.
                                status = file.delete();
                            }
                        } catch (Exception e) {
                            // a failure leaves status false
                        }
                        // Only a successful delete leads to the interstitial and the refresh; a
                        // failure only shows an error toast.
                        if (status) {
                            AppState.instance.showToast(file.getName() + " deleted successfully");
                            InterstitialAdManager.showInterstitial(parent.activity, false, true);
                            // Folder view lists the current directory again; the flat view starts a
                            // full rescan instead.
                            if (parent.activity.isFolderViewMode()) {
                                parent.activity.loadDirectory(parent.activity.currentDirectory);
                            } else {
                                AppState.instance.startScanning();
                            }

                        } else {
                            AppState.instance.showToast("Unable to delete " + file.getName());
                        }
                        // Here dialog is the callback's parameter, meaning the confirmation alert,
                        // not the field.
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    }
        );
        AlertDialog alert = builder.create();
        alert.show();
        // Closes the operation dialog through the field right after the alert is shown, so both OK
        // and Cancel end with no dialog left open.
        dialog.dismiss();
    }
}
