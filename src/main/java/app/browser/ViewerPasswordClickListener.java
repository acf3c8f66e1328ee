package app.browser;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import c.e.b.y0.g3;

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
        // Trimmed first, so a blank entry gets the same toast as a wrong password.
        String inputPassword = input.getText().toString().trim();
        if (inputPassword == null || inputPassword.length() == 0) {
            PdfToolsApp.instance.showToast("Incorrect password");

        } else {
            try {
                // The password is stored and the document opened only if this constructor
                // succeeds; any exception keeps the dialog open for another try.
                parent.activity.pdfDocument = new g3(parent.pdfSource, inputPassword.getBytes());
                parent.fileInfo.password = inputPassword;
                parent.activity.openOperation(parent.fileInfo);
                dialog.dismiss();
            } catch (Exception e) {
                PdfToolsApp.instance.showToast("Incorrect password");

            }
        }
    }
}
