/*
 * Handles the confirm button of the password prompt for an encrypted PDF. It reopens the owning
 * task's document with the typed password and, on success, opens the file in the browser activity.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;

public class PasswordClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final EditText input;
    public final FileBrorActivity_pdf.LoadDocumentTask owner;

    public PasswordClickListener(FileBrorActivity_pdf.LoadDocumentTask task, EditText input, Dialog dialog) {
        this.owner = task;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String password = this.input.getText().toString().trim();
        // A blank or whitespace-only entry is rejected without trying to open the PDF.
        if (password == null || password.length() == 0) {
            AppState.instance.showToast("Incorrect password");
            return;
        }
        // Reopening with the password fails when it is wrong
        try {
            // The password bytes use the platform default charset; after a failure the dialog
            // stays open so the user can try again.
            this.owner.activity.pdfDocument = new PdfReader(this.owner.document, password.getBytes());
            this.owner.selectedFile.password = password;
            this.owner.activity.openFile(this.owner.selectedFile);
            this.dialog.dismiss();
        } catch (Exception ex) {
            AppState.instance.showToast("Incorrect password");
        }
    }
}
