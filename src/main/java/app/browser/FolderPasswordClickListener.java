/*
 * Handles the confirm button of the password dialog for a protected PDF in the all-files fragment.
 * The typed password is used to reopen the task's document. On success the password is saved on
 * the file item, the file is opened and the dialog closes. An empty or rejected password only
 * shows a toast, leaving the dialog open for another try.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;

import com.dalronex.pdfeditorpdfconverter.FileBrowserFragmentForAllPDF_pdf;

public class FolderPasswordClickListener implements View.OnClickListener {
    public final FileBrowserFragmentForAllPDF_pdf.PdfPasswordTask parent;
    public final EditText input;
    public final Dialog dialog;

    public FolderPasswordClickListener(FileBrowserFragmentForAllPDF_pdf.PdfPasswordTask parent, EditText input, Dialog dialog) {

        this.parent = parent;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String inputPassword = input.getText().toString().trim();
        if (inputPassword == null || inputPassword.length() == 0) {
            AppState.instance.showToast("Incorrect password");

        } else {
            try {
                // PdfReader throws on a wrong password, which skips the three steps below.
                parent.fragment.pdfDocument = new PdfReader(parent.pdfDoc, inputPassword.getBytes());
                parent.fileItem.password = inputPassword;
                parent.fragment.openSelectedFile(parent.fileItem);
                dialog.dismiss();
            } catch (Exception e) {
                AppState.instance.showToast("Incorrect password");
            }
        }
    }
}
