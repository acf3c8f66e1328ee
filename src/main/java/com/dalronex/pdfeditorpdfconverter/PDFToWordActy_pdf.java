/*
 * Converts the selected PDF to a Word document through PdfConvertTask. onOkClicked first checks
 * for network access, then resolves an output file from the current job's name. It picks the
 * decrypted path for a password-protected file, or the original path otherwise, and runs the task
 * with both paths.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;

import app.browser.AppState;
import app.browser.AppUtils;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.PdfConvertTask;

public class PDFToWordActy_pdf extends PageRangeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, "");
        setContentView(R.layout.pdf_to_wordayout);
        try {
            this.setupViews();
            InterstitialAdManager.showInterstitial(this, false, true);
        } catch (Exception e) {
            this.finish();
        }
    }

    @Override
    public void onOkClicked() {

        boolean networkAvailable = AppUtils.isNetworkAvailable(context);

        // With no network it shows a toast and returns before any output file is resolved.
        if(!networkAvailable){
            AppState.instance.showToast("No internet access found.\n\n" +
                    "Make sure your internet connection is active and try again.");
            return;
        }

        outputPath = FileFilters.resolveOutputFile(ConversionState.currentJob.name,false,true);

        // A null output path starts nothing.
        if(outputPath != null) {
            String filePath = null;
            // A non-empty password on selectedFile makes it use
            // ConversionState.currentJob.awaitOutput() instead of currentJob.path.
            if(selectedFile.password != null && !selectedFile.password.isEmpty()){
                filePath = ConversionState.currentJob.awaitOutput();
            }else {
                filePath = ConversionState.currentJob.path;
            }
            // Run the task on a different thread
            PdfConvertTask task = new PdfConvertTask(context,filePath,outputPath);
            task.execute();
        }
    }

    @Override
    public String getToolName() {
        return "Convert PDF to Word";
    }

    @Override
    public String getToolDescription() {
        return "Convert the attached PDF file to Word document.";
    }

}
