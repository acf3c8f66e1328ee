/*
 * Click handler that offers a file to other apps through the system share chooser, typed as an
 * image when FileFilters.isImage accepts the path and as a PDF otherwise, and then closes the
 * dialog it was given.
 */
package app.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;

import java.io.File;

public class DeleteClickListener implements View.OnClickListener {

    public final FileBrorActivity_pdf.OperationDialog operation;
    public final String filePath;
    public final File file;
    public final Dialog dialog;

    public DeleteClickListener(FileBrorActivity_pdf.OperationDialog operation, String filePath, File file, Dialog dialog) {
        this.operation = operation;
        this.filePath = filePath;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean isImage = FileFilters.isImage(filePath);
        try {
            final Intent shareIntent = new Intent(/*ACTION_SEND*/ "android.intent.action.SEND");
            if (isImage) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("application/pdf");
            }
            shareIntent.putExtra(/*EXTRA_STREAM*/ "android.intent.extra.STREAM", Uri.fromFile(file));
            shareIntent.putExtra(/*EXTRA_SUBJECT*/ "android.intent.extra.SUBJECT", "Emailing " + file.getName());
            operation.activity.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            // If building or starting the chooser throws, an alert names the kind of file that
            // could not be shared.
            AlertDialog.Builder sbuilder = new AlertDialog.Builder(operation.activity);
            String msg = isImage ? "No application available to share Images." : "No application available to share PDF files.";
            sbuilder.setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = sbuilder.create();
            alert.show();
        }
        // Reached on both paths, so the given dialog closes after every click, whether sharing
        // started or failed.
        dialog.dismiss();
    }
}
