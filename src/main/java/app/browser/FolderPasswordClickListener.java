package app.browser;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import c.e.b.y0.g3;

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
        // Trimmed first, so a blank entry gets the same Incorrect password toast as a wrong one.
        String inputPassword = input.getText().toString().trim();
        if (inputPassword == null || inputPassword.length() == 0) {
            PdfToolsApp.instance.showToast("Incorrect password");

        } else {
            try {
                // The password is stored and the files loaded only if this constructor succeeds;
                // on any exception the dialog stays open for another try.
                parent.fragment.pdfDecryptor = new g3(parent.pdfSource, inputPassword.getBytes());
                parent.fileInfo.password = inputPassword;
                parent.fragment.loadFiles(parent.fileInfo);
                dialog.dismiss();
            } catch (Exception e) {
                PdfToolsApp.instance.showToast("Incorrect password");
            }
        }
    }
}
