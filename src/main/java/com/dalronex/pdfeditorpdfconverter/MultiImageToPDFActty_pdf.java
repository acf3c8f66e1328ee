/*
 * Collects images from an album picker into a reorderable drag list and turns them into one PDF.
 * openImagePicker starts the picker with request code 2000, and onActivityResult reads the
 * "images" extra and appends each image path, as a FileItem, to selectedImages through the
 * adapter. The OK button chooses an output name and passes the list and the resolved output file
 * to ImagesToPdfTask. adjustLayoutMargins sets orientation-based margins at creation and on each
 * configuration change.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;

import xmp.utils.PdfUtils;
import app.browser.FileItem;
import app.browser.FileFilters;
import app.browser.ImagesToPdfTask;
import app.browser.InterstitialAdManager;
import app.browser.PermissionActivity;
import app.drag.FileAdapter;

import com.woxthebox.draglistview.DragListView;
import com.dalronex.pdfeditorpdfconverter.multipleimageselect_pdf.activies_pdf.AlbumSelectAcity_pdf;
import com.dalronex.pdfeditorpdfconverter.multipleimageselect_pdf.models.Image;

import java.util.ArrayList;

public class MultiImageToPDFActty_pdf extends PermissionActivity  {

    public Context context;
    public FileAdapter adapter;
    public DragListView fileListView;
    /**
     * Images in output order, handed to the adapter at creation. Each pair's first value is the
     * list size when the image was added.
     */
    public ArrayList<Pair<Long,FileItem>> selectedImages;
    public ActionBar actionBar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_ima_pdf_layout);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Images to PDF");
        context = this;
        fileListView = (DragListView) findViewById(R.id.fileBrowserList);
        fileListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        fileListView.setCanDragHorizontally(false);

        selectedImages = new ArrayList<>();
        adapter = new FileAdapter(this,selectedImages,R.layout.selected_images_liies,R.id.imageViewGrab);
        fileListView.setAdapter(adapter,true);
        adapter.notifyDataSetChanged();

        // The picker opens as soon as the screen is built. Cancelling it before any image is
        // picked finishes the activity.
        openImagePicker();

        View addMoreFilesButton = findViewById(R.id.dialog_addMoreFilesButton);

        addMoreFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        View okButton = findViewById(R.id.dialog_okButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String outputName;
                // A single image names the output after that image. Any other count, zero
                // included, uses "MergedImages".
                if(selectedImages.size() == 1){
                    outputName = selectedImages.get(0).second.name;
                }else{
                    outputName = "MergedImages";
                }
                ImagesToPdfTask task = new ImagesToPdfTask(context,selectedImages,
                        FileFilters.getOutputFile(context,outputName));
                task.execute();
            }
        });
        
        adjustLayoutMargins();
        InterstitialAdManager.showInterstitial(this, false, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel closes the screen only while the list is still empty.
        if (requestCode == 2000 && resultCode == RESULT_CANCELED) {
            if(selectedImages == null || selectedImages.isEmpty()){
                finish();
            }
        } else if(requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            // A result with no images finishes the activity, even when earlier images are already
            // listed.
            if(images == null || images.isEmpty()){
                finish();
                return;
            }
            for(Image imageObj : images){
                // Each image is appended at the end, keyed by the list size before insertion. Only
                // its path is taken from the Image.
                adapter.addItem(selectedImages.size(),
                        new Pair<>((long) selectedImages.size(),new FileItem(imageObj.path,0L,0L,false)));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutMargins();
    }

    /**
     * A display whose height is at least its width gets the card background and 30dp margins. A
     * wider display gets a transparent background and zero margins. The method does nothing if the
     * layout lacks the container.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Up finishes the activity, and false is returned for every item.
            case android.R.id.home:
                finish();
        }
        return false;
    }

    public void openImagePicker(){
        Intent fileBrowserIntent = new Intent(this, AlbumSelectAcity_pdf.class);
        startActivityForResult(fileBrowserIntent, 2000);
    }
}
