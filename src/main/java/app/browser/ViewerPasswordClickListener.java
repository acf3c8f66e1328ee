/*
 * Handles the confirm button of the viewer's password dialog. The trimmed input is used to reopen
 * the load task's PDF source. Only if PdfReader accepts it is the password saved on fileInfo,
 * openOperation called and the dialog closed.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;

import com.dalronex.pdfeditorpdfconverter.PDFViewerActivityLah_pdf;

public class ViewerPasswordClickListener implements View.OnClickListener {
    public final PDFViewerActivityLah_pdf.DocumentLoadTask parent;
    public final EditText input;
    public final Dialog dialog;

    public ViewerPasswordClickListener(PDFViewerActivityLah_pdf.DocumentLoadTask parent, EditText input, Dialog dialog) {
        this.parent = parent;
        this.input = input;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {
        String inputPassword = input.getText().toString().trim();
        // Trimming first means an entry of only spaces counts as empty, which shows a toast
        // without trying to open the file.
        if (inputPassword == null || inputPassword.length() == 0) {
            AppState.instance.showToast("Incorrect password");

        } else {
            try {
                // A wrong password makes PdfReader throw, so the catch shows a toast and the
                // dialog stays open for a retry.
                parent.activity.pdfDocument = new PdfReader(parent.pdfSource, inputPassword.getBytes());
                parent.fileInfo.password = inputPassword;
                parent.activity.openOperation(parent.fileInfo);
                dialog.dismiss();
            } catch (Exception e) {
                AppState.instance.showToast("Incorrect password");

            }
        }
    }
}
