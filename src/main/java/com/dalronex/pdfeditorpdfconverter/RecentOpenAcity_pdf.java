/*
 * Lists the recently opened files kept in an ObjectBox box and shows a text in place of the list
 * when the box is empty. It also fills a native ad slot whose size comes from the screen height.
 * onCreate gets the box and has setupRecyclerView build the adapter from it, then starts an ad
 * load. bindNativeAd hands a loaded ad to populateAdView, which fills the ad view's parts.
 * loadImage, the ImageLoader callback, opens a Share/Delete menu for one file. A delete removes
 * the file, drops the box entries with that path and rebuilds the adapter each time. The
 * recentFiles field is read by setupRecyclerView, so it must be set before that method runs.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.browser.AppState;
import app.browser.AppUtils;
import app.browser.FileFilters;
import app.browser.ImageLoader;
import app.browser.InterstitialAdManager;
import app.browser.NativeAdLoadedListener;
import app.browser.RecentFilesAdapter;
import app.browser.UnifiedNativeAdListener;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;

import io.objectbox.Box;

import java.io.File;
import java.util.List;

public class RecentOpenAcity_pdf extends AppCompatActivity implements ImageLoader {

    public ImageView backButton;
    /**
     * Recent-file records, assigned in onCreate and assigned again by the delete handler;
     * setupRecyclerView reads all of them.
     */
    public Box<Recent_File_Box> recentFiles;
    public RecyclerView recyclerView;
    public RecentFilesAdapter adapter;
    public TextView noItemText;
    /**
     * Display height in pixels, filled in onCreate; until then it is 0, which would make every
     * size that populateAdView derives from it 0.
     */
    public int screenHeight = 0;
    /**
     * Holds the native ad; its height is set from screenHeight in onCreate.
     */
    public FrameLayout adContainer;

    /**
     * Static entry point that passes an ad and its view to populateAdView of the given activity.
     */
    public static void bindNativeAd(RecentOpenAcity_pdf recentOpenAcity, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        recentOpenAcity.populateAdView(nativeAd, adView);
    }

    /**
     * Each call makes a new adapter from a fresh getAll snapshot, so calling it again after a
     * removal makes the list match the box.
     */
    public void setupRecyclerView(){
        this.adapter = new RecentFilesAdapter(this, recentFiles.getAll());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * A result code of 1001 is ignored; RESULT_OK opens OutputDireyActivity_pdf and closes this
     * screen; any other code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != 1001) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, OutputDireyActivity_pdf.class));
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activ_recent_open);

        recyclerView = findViewById(R.id.rv_video_list);
        noItemText = findViewById(R.id.no_item);
        backButton = (ImageView) findViewById(R.id.mBack);
        // The box must exist before setupRecyclerView on the next step reads it.
        recentFiles = AppUtils.boxStore.boxFor(Recent_File_Box.class);

        setupRecyclerView();
        // With no records the empty text replaces the list; otherwise the list is shown.
        if (recentFiles.count() < 1) {
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else{
            noItemText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        InterstitialAdManager.showInterstitial(this, false,true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenHeight = displaymetrics.heightPixels;
        this.adContainer = (FrameLayout) findViewById(R.id.hybridads);
        ((android.widget.FrameLayout.LayoutParams) this.adContainer.getLayoutParams()).height = (this.screenHeight * 400) / 1280;
        InterstitialAdManager.log("show admob native");
        // Builds the loader with the native ad listener, the ad listener and video options that
        // start muted; the ad arrives later through these listeners.
        AdLoader build = new AdLoader.Builder(this, getResources().getString(R.string.native_admob)).forUnifiedNativeAd(new NativeAdLoadedListener(this)).withAdListener(new UnifiedNativeAdListener(this)).withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(new com.google.android.gms.ads.VideoOptions.Builder().setStartMuted( true).build()).build()).withAdListener(new UnifiedNativeAdListener(this)).build();
        AdRequest build2 = new com.google.android.gms.ads.AdRequest.Builder().build();
        build.loadAd(build2);

    }

    /**
     * Sizes the media parts, picks video or still image, registers the asset views and then binds
     * the ad's text and images to them.
     */
    public final void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        VideoController videoController = unifiedNativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView adMedia = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView adImage = (ImageView) adView.findViewById(R.id.ad_image);
        // Uses 160 px per 1280 px of screen height: a 1920 px display gives 240 px. Both views get
        // this height, so whichever stays visible has it.
        int mediaHeight = (this.screenHeight * 160) / 1280;
        ((LinearLayout.LayoutParams) adMedia.getLayoutParams()).height = mediaHeight;
        ((LinearLayout.LayoutParams) adImage.getLayoutParams()).height = mediaHeight;
        // Video ads use the MediaView and hide the ImageView; otherwise the ImageView shows the
        // first image and the MediaView is hidden.
        if (videoController.hasVideoContent()) {
            adView.setMediaView(adMedia);
            adImage.setVisibility(View.GONE);
            videoController.getAspectRatio();
        } else {
            adView.setImageView(adImage);
            adMedia.setVisibility(View.GONE);
            List<NativeAd.Image> images = unifiedNativeAd.getImages();
            // An ad with no images leaves the ImageView empty rather than reading index 0.
            if (images.size() > 0) {
                adImage.setImageDrawable(images.get(0).getDrawable());
            }
        }
        // The views must be registered first, because the text setters below read them back
        // through the getters.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        // A missing icon or advertiser hides its view; a present one is filled and made visible
        // again.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Set last, after every asset view is registered and filled.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Opens a popup anchored on imageView with Share and Delete actions for the file at filePath.
     */
    @Override
    public void loadImage(String thumb, ImageView imageView, final String filePath) {

        new File(thumb);

        final File file1 = new File(filePath);

        PopupMenu popup = new PopupMenu(this, imageView);

        // The item ids 1 and 2 are the ones the switch below matches.
        popup.getMenu().add(0, 1, 1, "Share");
        popup.getMenu().add(0, 2, 2, "Delete From Device");

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case 1:
                        // The MIME type depends on FileFilters.isImage. Every non-image file is
                        // shared as PDF.
                        boolean isImage = FileFilters.isImage(filePath);
                        // Any exception while building or starting the share chooser shows a
                        // dialog in its place.
                        try {
                            Intent share = new Intent(Intent.ACTION_SEND);

                            if (isImage) {
                                share.setType("image/*");
                            } else {

                                share.setType("application/pdf");

                            }

                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file1));

                            share.putExtra(Intent.EXTRA_SUBJECT, "Emailing " + file1.getName());

                            startActivity(Intent.createChooser(share, "Share"));
                        } catch (Exception e) {

                            // The dialog message uses the same isImage test as the MIME type.
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecentOpenAcity_pdf.this);

                            if (isImage) {
                                builder.setMessage("No application available to share Images.");
                            } else {

                                builder.setMessage("No application available to share PDF files.");

                            }

                            builder.setCancelable(true);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                        }

                        return true;

                    case 2:
                        // Asks for confirmation before deleting; only OK deletes.
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecentOpenAcity_pdf.this);

                        builder.setMessage("Are you sure you want to delete " + file1.getName() + " ?");

                        builder.setCancelable(true);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Stays false if the delete throws, which leads to the failure
                                // toast.
                                boolean isDeleted = false;


                                try {

                                    // Directories need FileFilters.deleteRecursively because
                                    // File.delete only removes empty ones.
                                    if (file1.isDirectory()) {

                                        isDeleted = FileFilters.deleteRecursively(file1);
                                    } else {

                                        isDeleted = file1.delete();
                                    }
                                } catch (Exception e) {

                                }


                                if (isDeleted) {



                                    String str = file1.getName();
                                    // The box is fetched again, and entries are matched by the
                                    // deleted file's path.
                                    recentFiles = AppUtils.boxStore.boxFor(Recent_File_Box.class);

                                    // getAll is read again on each pass, so indexes follow the box
                                    // after each removal. Example: 3 entries, the first two
                                    // matching: at i=0 the first is removed and i goes to -1 then
                                    // 0; the former second entry is now at 0 and is removed the
                                    // same way; one entry is left, it does not match, i becomes 1
                                    // and the loop ends.
                                    int i = 0;
                                    while (i < recentFiles.count()) {
                                        if (filePath.equals(recentFiles.getAll().get(i).share_path)) {
                                            recentFiles.remove(recentFiles.getAll().get(i).getId());
                                            setupRecyclerView();
                                            // The next entry has moved into this place.
                                            i--;
                                        }
                                        // Checked on every pass, so the empty text appears as soon
                                        // as the last entry goes.
                                        if (recentFiles.count() < 1) {
                                            noItemText.setVisibility(View.VISIBLE);
                                            recyclerView.setVisibility(View.GONE);
                                        }

                                        i++;
                                    }


                                    // The interstitial, toast and scan follow only a successful
                                    // delete.
                                    InterstitialAdManager.showInterstitial(RecentOpenAcity_pdf.this, true,true);

                                    AppState.instance.showToast(file1.getName() + " deleted successfully");
                                    AppState.instance.startScanning();
                                } else {

                                    AppState.instance.showToast("Unable to delete " + file1.getName());

                                }

                                // The dialog closes after both outcomes.
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        // setCancelable(true) lets back or an outside tap cancel the dialog; that
                        // also just dismisses it.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                        return true;
                }

                // Other item ids return false, so the click is not consumed.
                return false;
            }
        });

    }


}
