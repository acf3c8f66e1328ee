/*
 * Writes the selected PDF to outputPath as a new file by passing its reader straight through a
 * PdfStamper with no other changes. onCreate sets up the shared page-range screen under the
 * "decrypted" tag and starts RemovePasswordTask at once, so onOkClicked has nothing to do. The
 * task gets its reader from ConversionState.currentJob, not from selectedFile.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import app.browser.InterstitialAdManager;
import app.browser.ConversionState;
import app.browser.ProgressTask;
import app.browser.PageRangeActivity;

import java.io.File;
import java.io.FileOutputStream;

public class RemovePasrdActivity_pdf extends PageRangeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.initialize(savedInstanceState, "decrypted");

        setContentView(R.layout.remove_passwordout);

        try {

            setupViews();
            (new RemovePasswordTask()).execute();
            InterstitialAdManager.showInterstitial(this, false,true);
        }
        catch (Exception e) {
            finish();
        }
    }

    @Override
    public String getToolName() {
        return null;
    }

    @Override
    public String getToolDescription() {
        return null;
    }

    public class RemovePasswordTask extends ProgressTask
    {
        public RemovePasswordTask()
        {
            super(RemovePasrdActivity_pdf.this.context, RemovePasrdActivity_pdf.this.outputPath);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            PdfReader reader = null;
            try {
                // The reader comes from the shared ConversionState.currentJob, which receives this
                // task; a cancel seen after that writes nothing.
                reader = ConversionState.currentJob.waitForResult(this);
                if (ConversionState.cancelRequested)
                    return TaskResult.FAILED;
                FileOutputStream os = new FileOutputStream(new File(RemovePasrdActivity_pdf.this.outputPath));
                PdfStamper stamp = new PdfStamper(reader, os);
                // Closing the stamper writes the copy and closes os.
                stamp.close();
                reader.close();
                return TaskResult.SUCCESS;
            } catch (Exception e) {
                try {
                    String msg = e.getMessage();
                    // A message containing ENOSPC, in any case, is reported as OUT_OF_MEMORY; any
                    // other error is FAILED.
                    if (msg != null && msg.toUpperCase().contains("ENOSPC")) {
                        return TaskResult.OUT_OF_MEMORY;
                    }
                } catch (Exception ex) {
                }
                return TaskResult.FAILED;
            } finally {
                // A cancel or a failure closes the document too.
                if (reader != null) reader.close();
            }
        }
    }

    @Override
    public void onOkClicked() {
    }

}
