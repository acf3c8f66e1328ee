/*
 * Hosts the output-folder screen. When the layout has the output_dir_fragment container, onCreate
 * adds an OutputDirectoryFragment to it. The "change location" menu item asks that fragment to
 * show its directory chooser, and Up finishes the activity.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.browser.InterstitialAdManager;
import app.browser.OutputDirectoryFragment;
import app.browser.PermissionActivity;

import java.util.Random;

public class OutputDireyActivity_pdf extends PermissionActivity {

    public ActionBar actionBar;
    public OutputDirectoryFragment directoryFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.output_file_actty);

        // The fragment is added only when the container exists, so directoryFragment can stay
        // null. onOptionsItemSelected checks for that before calling it.
        if (findViewById(R.id.output_dir_fragment) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            directoryFragment = new OutputDirectoryFragment();
            transaction.add(R.id.output_dir_fragment, directoryFragment);
            transaction.commit();
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Output");
        Random rand = new Random();
        int n = rand.nextInt(3);
        InterstitialAdManager.showInterstitial(this, true, true);

        // Log the calling stack frames
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) InterstitialAdManager.log(">>..thread.." + i + " : " + stackTrace[i].toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.output_diry_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.change_location:
                if (directoryFragment != null)
                    directoryFragment.showDirectoryChooser();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // false is returned even for the items handled above.
        return false;
    }
}
