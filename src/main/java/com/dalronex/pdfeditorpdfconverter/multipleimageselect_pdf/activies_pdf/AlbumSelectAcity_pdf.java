// Image picker for Images to PDF: lists the .jpg/.jpeg/.png files on storage and returns the ticked ones in "images".
package com.dalronex.pdfeditorpdfconverter.multipleimageselect_pdf.activies_pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalronex.pdfeditorpdfconverter.R;
import com.dalronex.pdfeditorpdfconverter.multipleimageselect_pdf.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.browser.FileFilters;

/**
 * imageFiles and the rows come from the same list in the same order, so row i always maps to
 * imageFiles index i. Until the scan ends imageFiles is empty, so Done then returns
 * RESULT_CANCELED.
 */
public class AlbumSelectAcity_pdf extends AppCompatActivity {

    public ArrayList<File> imageFiles = new ArrayList<>();
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        listView = (ListView) findViewById(R.id.album_select_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final TextView emptyView = (TextView) findViewById(R.id.album_select_empty);
        listView.setEmptyView(emptyView);
        findViewById(R.id.album_select_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        // The storage walk runs on a background thread. Only the UI thread replaces imageFiles and
        // sets the adapter, so returnSelection never reads a list that differs from the rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> found = new ArrayList<>();
                collectImages(Environment.getExternalStorageDirectory(), found);
                // File's natural order compares full pathnames, so images from the same folder end
                // up next to each other.
                Collections.sort(found);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageFiles = found;
                        ArrayList<String> names = new ArrayList<>();
                        for (File f : found) names.add(f.getName() + "\n" + f.getParent());
                        listView.setAdapter(new ArrayAdapter<>(AlbumSelectAcity_pdf.this, android.R.layout.simple_list_item_multiple_choice, names));
                        // While no adapter is set, the list shows the empty view with its layout
                        // text. This text is set only after the scan, so "No images found" means a
                        // finished scan found nothing.
                        emptyView.setText("No images found");
                    }
                });
            }
        }).start();
    }

    /**
     * Walks the tree depth first. A null dir, or one whose listFiles returns null because it is
     * unreadable, ends that branch. Names starting with a dot are skipped, so hidden files are
     * dropped and hidden folders are never entered. FileFilters.isImage decides by file name
     * alone.
     */
    public static void collectImages(File dir, ArrayList<File> found) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) collectImages(f, found);
            else if (FileFilters.isImage(f.getName())) found.add(f);
        }
    }

    public void returnSelection() {
        ArrayList<Image> images = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // A null checked-positions array ends the loop at once. With rows 0 and 2 of 3 ticked, two
        // Image objects are built in row order.
        for (int i = 0; checked != null && i < imageFiles.size(); i++) {
            if (checked.get(i)) images.add(new Image(imageFiles.get(i).getName(), imageFiles.get(i).getAbsolutePath()));
        }
        // With nothing ticked, including Done pressed before the scan ends, the result is
        // RESULT_CANCELED with no data.
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        }
        finish();
    }
}
