/*
 * Lets the user pick PDFs in a file browser, reorder them in a drag list, and join them into one
 * output PDF. openFileBrowser starts the browser with request code 1001, and onActivityResult
 * takes the picked items from ConversionState.pendingJobs and appends them through the adapter to
 * selectedFiles. The OK button needs two or more entries, builds an output name, resolves
 * outputPath through FileFilters, then runs MergePdfTask. That task copies every page of each
 * file, in list order, into the output with PdfCopy and joins their bookmarks into one outline.
 * adjustLayoutMargins sets orientation-based margins at creation and again on each configuration
 * change.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.util.Pair;
import com.lowagie.text.pdf.SimpleBookmark;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfCopy;
import xmp.utils.PdfUtils;
import app.browser.ConversionState;
import app.browser.FileItem;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PermissionActivity;
import app.browser.ProgressTask;
import app.drag.FileAdapter;

import com.woxthebox.draglistview.DragListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

public class MergePdfActty_pdf extends PermissionActivity {

    public Context context;
    public androidx.appcompat.app.ActionBar actActionBar;
    public DragListView fileListView;
    public View okButton;

    public FileAdapter adapter;
    public String outputPath;
    /**
     * Entries to merge, in output order. The list is handed to the adapter at creation, and
     * onActivityResult adds through adapter.addItem while reading selectedFiles.size() for the
     * next index, so the two are used as one list. Each pair's first value is the list size when
     * the entry was added.
     */
    public ArrayList<Pair<Long,FileItem>> selectedFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_pdf_e_layout);
        actActionBar = getSupportActionBar();
        actActionBar.setDisplayHomeAsUpEnabled(true);
        actActionBar.setTitle("Merge PDFs");

        context = this;

        fileListView = (DragListView) findViewById(R.id.fileBrowserList);
        fileListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        fileListView.setCanDragHorizontally(false);

        okButton = findViewById(R.id.dialog_okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two entries the button only shows a toast, and no task starts.
                if(selectedFiles.size() < 2){
                    Toast.makeText(context,"Please select atleast 2 PDFs for merge operation.",
                            Toast.LENGTH_LONG).show();
                }else{
                    String outputName = null;
                    // Example: files named "a" and "b" give "a-b". A joined name of 100 or more
                    // characters, or three or more files, falls back to "MergedFile".
                    if(selectedFiles.size() == 2){
                        outputName = selectedFiles.get(0).second.name + "-"
                                + selectedFiles.get(1).second.name;
                        if(outputName.length() >= 100){
                            outputName = "MergedFile";
                        }
                    }
                    if(outputName == null){
                        outputName = "MergedFile";
                    }
                    // MergePdfTask reads outputPath in its constructor and in doInBackground, so
                    // the path must be set before the task is created. A null result means no
                    // output location, and nothing runs.
                    outputPath = FileFilters.getOutputFile(context,outputName);

                    if(outputPath != null) {
                        // Run the task on a different thread
                        MergePdfTask task = new MergePdfTask();
                        task.execute();
                    }
                }
            }
        });

        View addMoreFilesButton = findViewById(R.id.dialog_addMoreFilesButton);

        addMoreFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileBrowser();
            }
        });

        // The button listeners above read selectedFiles only when clicked, so creating the list
        // here, after they are set, is enough.
        selectedFiles = new ArrayList<>();
        adapter = new FileAdapter(this,selectedFiles,R.layout.selected_pdf_liies,R.id.imageViewGrab);
        fileListView.setAdapter(adapter,true);
        adapter.notifyDataSetChanged();

        // Adjust margins based on layout mode
        adjustLayoutMargins();
        // The browser opens at once. Cancelling it with nothing selected finishes this screen, as
        // handled in onActivityResult.
        openFileBrowser();
        InterstitialAdManager.showInterstitial(this, false, true);

        // Log the calling stack frames
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) InterstitialAdManager.log(">>..thread.." + i + " : " + stackTrace[i].toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel closes the screen only when no files have been added yet. With files already
        // listed, it keeps them and stays open.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            if(selectedFiles == null || selectedFiles.isEmpty()){
                finish();
            }
        } else if(requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // Picked files come back through the static ConversionState.pendingJobs, not through
            // the Intent extras. A null or empty list finishes the activity even if earlier files
            // are listed.
            if(ConversionState.pendingJobs == null || ConversionState.pendingJobs.isEmpty()){
                finish();
                return;
            }
            // Each item is appended at the end, keyed by the list size before insertion. Three
            // files added to an empty list get keys 0, 1 and 2.
            for(FileItem file : ConversionState.pendingJobs){
                adapter.addItem(selectedFiles.size(),
                        new Pair<>((long) selectedFiles.size(),file));
            }
            // Cleared so that a later result does not add the same files again.
            ConversionState.pendingJobs = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutMargins();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Up finishes the activity. The method returns false for every item.
            case android.R.id.home:
                finish();
        }
        return false;
    }

    public void openFileBrowser(){
        Intent fileBrowserIntent = new Intent(MergePdfActty_pdf.this, FileBrorActivity_pdf.class);
        fileBrowserIntent.putExtra("OperationSelected","Merge Files");
        startActivityForResult(fileBrowserIntent, 1001);
    }

    /**
     * Builds one file Uri per selected entry from its path, in list order.
     */
    public ArrayList<Uri> getFileUris() {
        ArrayList<Uri> uriList = new ArrayList<>();
        for(int i=0;i<selectedFiles.size();i++) {
            uriList.add(Uri.fromFile(new File(selectedFiles.get(i).second.path)));
        }
        return uriList;
    }

    /**
     * Runs the merge as a ProgressTask. Its constructor copies the context and outputPath, so it
     * has to be created after the OK handler sets outputPath.
     */
    public class MergePdfTask extends ProgressTask{
        public MergePdfTask(){
            super(MergePdfActty_pdf.this.context,MergePdfActty_pdf.this.outputPath);
        }

        @Override
        public Object doInBackground(Object[] params) {
            FileOutputStream out = null;
            try{
                // pageOffset counts the pages already written, so each later file's bookmarks can
                // be moved past them. master gathers those bookmarks for the final outline.
                int pageOffset = 0;
                ArrayList master = new ArrayList();
                Document document = null;
                PdfCopy writer = null;
                for(Pair<Long,FileItem> entry : selectedFiles){
                    FileItem item = entry.second;

                    // Each entry supplies its own PdfReader through getResult().
                    // consolidateNamedDestinations replaces named destinations with explicit ones
                    // so links still point at the right pages once copied.
                    PdfReader reader = item.getResult();
                    reader.consolidateNamedDestinations();
                    int n = reader.getNumberOfPages();
                    List<Map<String, Object>> bookmarks = SimpleBookmark.getBookmarkList(reader);
                    if (bookmarks != null) {
                        // Example: after a 3-page file and a 5-page file, pageOffset is 8, so a
                        // bookmark to page 2 of the third file moves to page 10. The first file
                        // needs no shift.
                        if (pageOffset != 0)
                            SimpleBookmark.shiftPageNumbersInRange(bookmarks, pageOffset, null);
                        master.addAll(bookmarks);
                    }
                    pageOffset += n;
                    // The document and writer are created only on the first file. out is assigned
                    // inside the constructor call so the finally block can close the stream if a
                    // later step throws.
                    if (document == null) {
                        // Size the output document from the first page of the first file
                        Rectangle catalog = reader.getPageSizeWithRotation(1);
                        document = new Document(catalog);
                        String fileOut = MergePdfActty_pdf.this.outputPath;
                        writer = new PdfCopy(document,
                                out = new FileOutputStream(fileOut));
                        document.open();
                    }

                    // PdfReader numbers pages from 1, so i is incremented before use and the loop
                    // imports pages 1 through n.
                    for (int i = 0; i < n; ) {
                        ++i;
                        writer.addPage(writer.getImportedPage(reader, i));
                        publishMessage("Processing: " + item.name + "\nPage: " + i);
                    }
                    // Lets PdfCopy drop its data for this reader before the next file is opened.
                    writer.freeReader(reader);
                }
                // An outline is written only if at least one file had bookmarks.
                if (!master.isEmpty())
                    writer.setOutlines(master);
                document.close();

                return TaskResult.SUCCESS;

            }catch(Exception e){
                try {
                    String msg = e.getMessage();
                    // A message containing ENOSPC, the no-space-left error code, maps to
                    // OUT_OF_MEMORY. Any other failure, including one with no message, maps to
                    // FAILED.
                    if (msg == null || !msg.toUpperCase().contains("ENOSPC")) {
                        return TaskResult.FAILED;
                    }else{
                        return TaskResult.OUT_OF_MEMORY;
                    }
                }catch (Exception e2){
                    return TaskResult.FAILED;
                }
            } finally {
                // A failure partway closes the output, so that its partial file can be deleted.
                try {
                    if (out != null) out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A display whose height is at least its width counts as portrait and gets the card background
     * with 30dp margins on every side. A wider display gets a transparent background and zero
     * margins. The cast needs the container's parent to be a RelativeLayout, and the method
     * returns at once when the layout has no such container.
     */
    public final void adjustLayoutMargins() {
        View innerLayoutContainer = findViewById(R.id.innerLayoutContainer);
        if (innerLayoutContainer == null) return;

        // Get screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        boolean isPortrait = display.getHeight() >= display.getWidth();

        // Calculate appropriate margins based on orientation
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) innerLayoutContainer.getLayoutParams();

        if (isPortrait) {
            // Portrait mode - card background with margins
            innerLayoutContainer.setBackgroundResource(R.drawable.card_layout);
            int margin = PdfUtils.dpToPx(30);
            params.setMargins(margin, margin, margin, margin);
        } else {
            // Landscape mode - remove margins completely to use full space
            innerLayoutContainer.setBackgroundResource(android.R.color.transparent);
            params.setMargins(0, 0, 0, 0);
        }

        innerLayoutContainer.setLayoutParams(params);
    }

    public String getToolName() {
        return "Merge PDF files";
    }

    public String getToolDescription() {
        return "Merge the given PDF Files";
    }
}
