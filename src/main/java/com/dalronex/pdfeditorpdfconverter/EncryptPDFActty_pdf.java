// Add Password tool: writes a copy of the selected PDF that opens only with the typed password.
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;
import android.widget.EditText;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import app.browser.AppState;
import app.browser.InterstitialAdManager;
import app.browser.ConversionState;
import app.browser.ProgressTask;
import app.browser.PageRangeActivity;

import java.io.File;
import java.io.FileOutputStream;

public class EncryptPDFActty_pdf extends PageRangeActivity {
    /**
     * Copied from the input on OK for the background task to read.
     */
    public String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.initialize(savedInstanceState, "encrypted");
        setContentView(R.layout.encrypt_pdf_layout);
        // Any setup failure closes the screen.
        try {
            setupViews();
            InterstitialAdManager.showInterstitial(this, false, true);
        }
        catch (Exception e) {
            finish();
        }
    }

    @Override
    public String getToolName() {
        return "Add Password";
    }

    @Override
    public String getToolDescription() {
        return "Add a password to the attached file.";
    }

    @Override
    public void onOkClicked() {
        // The text is used as typed, without trimming, so only an empty field is refused and
        // spaces count as password characters.
        String text = ((EditText) findViewById(R.id.passwordEditText)).getText().toString();
        if (text.isEmpty()) {
            AppState.instance.showToast("Please enter a password");
            return;
        }
        // Without an output path, nothing happens and no message is shown.
        if (outputPath == null)
            return;
        password = text;
        (new EncryptTask()).execute();
    }

    public class EncryptTask extends ProgressTask
    {
        public EncryptTask()
        {
            super(EncryptPDFActty_pdf.this.context, EncryptPDFActty_pdf.this.outputPath);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            PdfReader reader = null;
            try {
                // The reader comes from ConversionState.currentJob, not from the activity's own
                // fields.
                reader = ConversionState.currentJob.waitForResult(this);
                // Cancel is checked only here, once the reader is available; a cancel after this
                // point does not stop the write.
                if (ConversionState.cancelRequested)
                    return TaskResult.FAILED;
                PdfStamper stamp = new PdfStamper(reader, new FileOutputStream(new File(EncryptPDFActty_pdf.this.outputPath)));
                // User and owner passwords are the same bytes in the platform's default charset,
                // 128-bit standard encryption is used, and printing is the only permission
                // granted.
                stamp.setEncryption(password.getBytes(), password.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
                // Closing the stamper writes the encrypted file, which needs the reader still
                // open, so the reader is closed afterwards.
                stamp.close();
                reader.close();
                return TaskResult.SUCCESS;
            } catch (Exception e) {
                String msg = e.getMessage();
                // An ENOSPC message means a full disk and maps to OUT_OF_MEMORY; any other error,
                // including a missing current job, is FAILED.
                if (msg != null && msg.toUpperCase().contains("ENOSPC"))
                    return TaskResult.OUT_OF_MEMORY;
                return TaskResult.FAILED;
            } finally {
                // A cancel or a failure closes the document too.
                if (reader != null) reader.close();
            }
        }
    }
}
