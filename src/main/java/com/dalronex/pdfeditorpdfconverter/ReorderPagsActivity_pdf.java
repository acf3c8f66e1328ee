/*
 * Lets the user drag pages into a new order and saves the PDF in that order. onCreate builds a
 * vertical DragListView whose PageAdapter gets the selected file's page count. onOkClicked starts
 * ReorderSaveTask, which takes the adapter's page ids as the new order and keeps them with
 * selectPages. applyLayoutForOrientation runs at creation and again on every configuration change,
 * switching between a card look and a plain look.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import xmp.utils.PdfUtils;
import app.browser.InterstitialAdManager;
import app.browser.ConversionState;
import app.browser.ProgressTask;
import app.browser.PageRangeActivity;
import app.drag.PageAdapter;

import com.woxthebox.draglistview.DragListView;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReorderPagsActivity_pdf extends PageRangeActivity {
    /**
     * Holds the order the user builds; the save task reads its ids in the background.
     */
    public PageAdapter reorderAdapter;
    public DragListView pagesList;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayoutForOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.initialize(savedInstanceState, "reordered");

        setContentView(R.layout.reorder_payout);

        try {

            setupViews();
            pagesList = (DragListView) findViewById(R.id.pagesList);
            pagesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Dragging is vertical only.
            pagesList.setCanDragHorizontally(false);
            // The adapter takes the page count from the selected file's reader, which the save task
            // uses again and closes.
            reorderAdapter = new PageAdapter(this, this.selectedFile.getResult().getNumberOfPages(), R.layout.reorder_pages_list_entries, R.id.imageViewGrab);
            pagesList.setAdapter(reorderAdapter, true);
            this.reorderAdapter.notifyDataSetChanged();
            this.applyLayoutForOrientation();
            InterstitialAdManager.showInterstitial(this, false,true);
        } catch (Exception e) {
            finish();
        }

        }

    public class ReorderSaveTask extends ProgressTask {
        public ReorderSaveTask() {
            // Writes to the activity's outputPath.
            super(ReorderPagsActivity_pdf.this.context, ReorderPagsActivity_pdf.this.outputPath);
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            PdfReader reader = null;
            FileOutputStream out = null;
            try {
                reader = ReorderPagsActivity_pdf.this.selectedFile.getResult();
                // A cancel seen here ends the task before any output file is opened.
                if (ConversionState.cancelRequested)
                    return TaskResult.FAILED;
                PdfStamper stamper = new PdfStamper(reader, out = new FileOutputStream(ReorderPagsActivity_pdf.this.outputPath));
                // selectPages keeps the listed pages in list order, so ids 3, 1, 2 put page 3
                // first, then 1, then 2.
                ArrayList<Long> values = ReorderPagsActivity_pdf.this.reorderAdapter.getPageIds();
                ArrayList<Integer> order = new ArrayList<Integer>();
                for (long value : values) {
                    order.add((int) value);
                }

                // The selection must happen before stamper.close, which writes the file.
                reader.selectPages(order);
                stamper.close();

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
                // The document and its output are closed whatever the outcome.
                if (reader != null) reader.close();
                try {
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
            }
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

    @Override
    public void onOkClicked() {

        (new ReorderSaveTask()).execute();
    }

    public final void applyLayoutForOrientation() {
        View layout = findViewById(R.id.innerLayoutContainer);
        // Does nothing when the layout has no such container.
        if (layout != null) {
            Display display = getWindowManager().getDefaultDisplay();

            boolean isPortrait;
            // Height at least equal to width counts as portrait, so a square display gets the card
            // look; 1080x1920 is portrait.
            isPortrait = display.getHeight() >= display.getWidth();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
                    .getLayoutParams();

            if (isPortrait) {
                layout.setBackgroundResource(R.drawable.card_layout);
                // That case gets a card background with a margin of 30 dp on every side. The
                // other case gets a transparent background and no margin.
                final int margin = PdfUtils.dpToPx(30);
                params.setMargins(margin, margin, margin, margin);
            } else {
                layout.setBackgroundResource(android.R.color.transparent);
                params.setMargins(0, 0, 0, 0);
            }

            // The params are set again so the changed margins take effect.
            layout.setLayoutParams(params);
        }
    }

}
