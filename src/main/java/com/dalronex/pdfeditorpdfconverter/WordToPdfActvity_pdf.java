// Word to PDF tool: converts the Word file chosen in the browser to <name>.pdf with ConvertTask. Needs network access.
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;

import app.browser.AppState;
import app.browser.AppUtils;
import app.browser.ConversionState;
import app.browser.ConvertTask;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;

/**
 * Expects the browser to have stored the chosen Word file in ConversionState.selectedFile;
 * onCreate copies it into the inherited selectedFile before building any views.
 */
public class WordToPdfActvity_pdf extends PageRangeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, "");
        selectedFile = ConversionState.selectedFile;
        totalPages = -1;
        setContentView(R.layout.word_to_pdf_layout);
        // If setupViews or the ad call throws, the screen closes instead of staying half built.
        try {
            this.setupViews();
            InterstitialAdManager.showInterstitial(this, false, true);
        } catch (Exception e) {
            this.finish();
        }
    }

    @Override
    public void onOkClicked() {
        // The network check comes first, so with no connection only the toast is shown and no task
        // starts.
        if (!AppUtils.isNetworkAvailable(context)) {
            AppState.instance.showToast("No internet access found.\n\n" +
                    "Make sure your internet connection is active and try again.");
            return;
        }
        // While outputPath is null a tap does nothing; otherwise ConvertTask gets the source path
        // and that output path.
        if (outputPath != null) {
            ConvertTask task = new ConvertTask(context, selectedFile.path, outputPath);
            task.execute();
        }
    }

    @Override
    public String getToolName() {
        return "Convert Word to PDF";
    }

    @Override
    public String getToolDescription() {
        return "Convert the attached Word document to PDF file.";
    }
}
