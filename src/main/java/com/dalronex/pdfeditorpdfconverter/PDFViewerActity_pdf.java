/*
 * Opens a PDF named either by an incoming intent's data URI or by a "KEY" string extra, and shows
 * it in a PDFView. onCreate turns a content, document or file URI into a filesystem path, querying
 * providers through getDataColumn where needed. It then probes the file with PdfReader to find out
 * whether it needs a password, and either loads the viewer at once or waits on a password dialog
 * whose OK button loads it. onCreate also starts a native banner ad and an interstitial ad; the
 * interstitial listener sets the interstitialAdLoaded and adFailed flags that onBackPressed reads
 * to choose between a delayed exit through a loader dialog and an immediate back.
 * populateNativeBannerAd builds the banner views from an ad object it is given.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.PdfReader;
import xmp.utils.PdfUtils;
import app.browser.NativeAdLoadListener;
import app.browser.AdDelayRunnable;
import app.browser.InterstitialAdManager;
import app.browser.AppState;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own page-change, load-complete and page-error listener for both load paths
 * below, and all three callbacks have empty bodies.
 */
public class PDFViewerActity_pdf extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    public PDFView pdfView;
    public String pdfPath = null;
    /**
     * Used only for the unlock probe in onCreate, and closed in its finally block.
     */
    public RandomAccessFileOrArray pdfFile;
    /**
     * Assigned only after a password typed into the dialog opens the file.
     */
    public PdfReader pdfReader;
    /**
     * True when the activity was started with a data URI rather than the "KEY" extra.
     */
    public boolean openedFromIntent = false;
    /**
     * Set by the interstitial's onAdLoaded, and shortens the loader delay on back press from 2500
     * ms to 1000 ms.
     */
    public boolean interstitialAdLoaded = false;
    /**
     * Set by the interstitial's onError, after which back presses skip the loader dialog entirely.
     */
    public boolean adFailed = false;
    public InterstitialAd interstitialAd;
    public LinearLayout nativeAdView;
    public NativeBannerAd nativeBannerAd;
    public NativeAdLayout nativeAdContainer;
    public AdView adView;

    // Lets helper classes fall back to the default back behaviour.
    public static void superOnBackPressed(PDFViewerActity_pdf activity) {
        // A static method cannot call super on another object, so it goes through the private
        // callSuperOnBackPressed instead.
        activity.callSuperOnBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Unless the interstitial reported an error, back shows a non-cancelable loader dialog and
        // hands it to AdDelayRunnable after a delay, instead of going back at once.
        if(!this.adFailed) {
            int progressTime;
            AlertDialog mAlertDialog = null;
            // The delay is 1000 ms when the interstitial has already loaded and 2500 ms when it
            // has not, which leaves a still-loading ad more time before the runnable runs.
            if(this.interstitialAdLoaded){
                progressTime = 1000;
            }else{
                progressTime = 2500;
            }
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.mycust_loader, null);
            mBuilder.setView(dialogView);
            // If creating or showing the dialog throws, mAlertDialog may be null or unshown, and
            // the runnable still receives that value.
            try {
                mAlertDialog = mBuilder.create();
                mAlertDialog.setCancelable(false);
                mAlertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
           new Handler().postDelayed(new AdDelayRunnable(this, mAlertDialog), progressTime);
        }
        else {
            // Once the ad has errored, back behaves normally with no delay.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String filePath = null;
        Intent intent;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        this.pdfView = (PDFView) findViewById(R.id.pdfView);

        // Lifts the strict-mode thread checks, so the provider queries and file reads below run on
        // the main thread without strict-mode penalties.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        intent = getIntent();

        // A data URI means another app asked to open the file. Otherwise the path comes from the
        // "KEY" extra.
        if (intent.getData() != null) {
            InterstitialAdManager.log(">>..1.");


            this.openedFromIntent = true;
            filePath = "file://";
            Uri uri = intent.getData();
            String path = null;
            // The documents framework exists from API 19, so document URIs are only recognised
            // from that level on.
            if (Build.VERSION.SDK_INT >= 19) {
                if (DocumentsContract.isDocumentUri(this, uri)) {
                    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                        // The document id has the form "volume:relative path". For example,
                        // "primary:Download/a.pdf" gives the external storage directory plus
                        // "/Download/a.pdf". Any volume other than primary leaves path null.
                        String[] split = DocumentsContract.getDocumentId(uri).split(":");
                        PdfUtils.log("4 uri = " + uri);
                        if ("primary".equalsIgnoreCase(split[0])) {
                            path = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        String documentId = DocumentsContract.getDocumentId(uri);
                        PdfUtils.log(" 3 uri = " + uri);
                        // Newer versions give ids that are no row number: "raw:" followed by the
                        // path, or another prefix ("msf:12"), which leaves path null.
                        path = documentId.startsWith("raw:") ? documentId.substring(4) : !documentId.matches("\\d+") ? null
                                : getDataColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue()), null, null);
                    } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // The prefix picks the media collection. "image:42", for example, queries
                        // the images table with _id=42, and "document:42" the files table. Any
                        // other prefix leaves contentUri null.
                        String[] split = DocumentsContract.getDocumentId(uri).split(":");
                        PdfUtils.log("1 uri = " + uri);
                        Uri contentUri = null;
                        if ("image".equals(split[0])) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(split[0])) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(split[0])) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else if ("document".equals(split[0])) {
                            contentUri = MediaStore.Files.getContentUri("external");
                        }
                        // split[1], the part after the prefix, is the _id selection argument.
                        // getDataColumn returns null if the query throws or finds no row.
                        path = getDataColumn(contentUri, "_id=?", new String[]{split[1]});
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    PdfUtils.log("2 uri = " + uri);
                    // For this authority the last path segment is taken as the path itself, with
                    // no query.
                    if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                        path = uri.getLastPathSegment();
                    } else {
                        path = getDataColumn(uri, null, null);
                    }
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                    path = uri.getLastPathSegment();
                } else {
                    path = getDataColumn(uri, null, null);
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
            filePath += path;
        } else {
            InterstitialAdManager.log(">>..2.");
            this.openedFromIntent = false;
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("KEY")) {
                filePath = extras.getString("KEY");
            }
        }
        this.pdfPath = filePath;

        Random rand = new Random();
        int randomAds = rand.nextInt(2);

            // The placement id comes from a string resource. The load runs asynchronously, and its
            // result reaches the listener built with this activity.
            nativeBannerAd = new NativeBannerAd(this, "" + getResources().getString(R.string.native_banner_fb));

            NativeAdLoadListener listener = new NativeAdLoadListener(this);
            nativeBannerAd.setAdListener(listener);
            nativeBannerAd.loadAd();

        // Starts the interstitial load early, so its flags can be set by the time back is pressed.
        loadInterstitialAd(this);

        // Logs the calling frames.
        StackTraceElement[] arr = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            InterstitialAdManager.log(">>..thread.." + i + " : " + arr[i].toString());
        }
        // Set only by BadPasswordException. It sends control to the password dialog instead of the
        // direct load.
        boolean isEncrypted = false;
        try {
            this.pdfFile = new RandomAccessFileOrArray(this.pdfPath, false, true);
            // The PdfReader instance is discarded. Building it without a password only tests
            // whether the file can be opened.
            new PdfReader(this.pdfFile, null);
        } catch (BadPasswordException e2) {
            e2.printStackTrace();
            isEncrypted = true;
        } catch (IOException e2) {
            // A file that cannot be read at all, or a path that did not resolve, is not shown.
            e2.printStackTrace();
            AppState.instance.showToast("The PDF might be encrypted / invalid / unknown format, please try with some other file");
            return;
        } finally {
            // Only the test above reads through this file.
            try {
                if (this.pdfFile != null) this.pdfFile.close();
            } catch (IOException ignored) {
            }
        }
        // A password-protected file gets the password dialog. The dialog takes over and onCreate returns early, so "pdfopen" is not committed and the
        // viewer is not loaded until the OK button succeeds.
        if (isEncrypted) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ask_for_pas_dialog_layout);
            // Captured by the OK listener. The text is read only when OK is tapped.
            EditText editText = (EditText) dialog.findViewById(R.id.password_textbox);
            dialog.findViewById(R.id.dialog_okButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed, so a password made only of spaces counts as empty and is rejected
                    // without trying to open the file.
                    String trim = editText.getText().toString().trim();
                    if (trim == null || trim.length() == 0) {
                        AppState.instance.showToast("Incorrect password");
                        return;
                    }
                    try {
                        // Committed on every non-empty attempt, before the password is checked by
                        // PdfReader.
                        MainApplication.prefsEditor
                                .putBoolean("pdfopen", true)
                                .commit();
                        // Opening with the typed bytes is the password test. A wrong password
                        // throws into the catch below and leaves the dialog open, while success
                        // keeps the reader in pdfReader.
                        PDFViewerActity_pdf.this.pdfReader = new PdfReader(new RandomAccessFileOrArray(PDFViewerActity_pdf.this.pdfPath, false, true), trim.getBytes());
                        // Same builder settings as the unprotected path at the end of onCreate,
                        // plus the password. Keep the two in step.
                        PDFView.Configurator configurator = PDFViewerActity_pdf.this.pdfView.fromUri(Uri.parse(PDFViewerActity_pdf.this.pdfPath));
                        configurator.defaultPage(0);
                        configurator.onPageChange(PDFViewerActity_pdf.this);
                        configurator.enableAnnotationRendering(true);
                        configurator.onLoad(PDFViewerActity_pdf.this);
                        configurator.password(trim);
                        configurator.scrollHandle(new DefaultScrollHandle(PDFViewerActity_pdf.this));
                        configurator.spacing(10);
                        configurator.onPageError(PDFViewerActity_pdf.this);
                        // load() decodes the file with the password passed to the configurator.
                        // The dialog is dismissed only after load() returns without throwing.
                        configurator.load();
                        dialog.dismiss();
                    } catch (Exception e) {
                        AppState.instance.showToast("Incorrect password");
                    }
                }
            });
            dialog.show();
            // Returning here leaves the viewer load to a successful OK tap.
            return;
        }
        // Records in shared preferences that a PDF was opened. commit() writes synchronously
        // before loading starts.
        MainApplication.prefsEditor
                .putBoolean("pdfopen", true)
                .commit();

        if (this.openedFromIntent) {
            Random random = new Random();
            int rand1 = random.nextInt(3);
        }
        PDFView.Configurator configurator = this.pdfView.fromUri(Uri.parse(this.pdfPath));
        // Opens at the first page with 10 units of spacing between pages and annotation rendering
        // on. This activity receives the page-change, load and page-error callbacks.
        configurator.defaultPage(0);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.scrollHandle(new DefaultScrollHandle(this));
        configurator.spacing(10);
        configurator.onPageError(this);
        configurator.load();
    }

    /**
     * Empty: loading finishing, page changes and page errors have no effect in this activity.
     */
    @Override
    public void loadComplete(int i) {
    }

    @Override
    public void onPageChanged(int i, int i2) {
    }

    @Override
    public void onPageError(int i, Throwable th) {
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The ad is unregistered first, so it can be bound to the newly inflated view. Each call adds
     * another banner view, since the container is not cleared.
     */
    public final void populateNativeBannerAd(NativeBannerAd mnativeBannerAd) {
        mnativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(PDFViewerActity_pdf.this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.baner_native_fb, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        // The choices container is emptied first, so the AdOptionsView is its only child, at index
        // 0.
        AdOptionsView adOptionsView = new AdOptionsView(PDFViewerActity_pdf.this, mnativeBannerAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);


        // Set the Text.
        nativeAdCallToAction.setText(mnativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(mnativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(mnativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(mnativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(mnativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button take clicks. The icon view is passed
        // separately as the ad's icon.
        mnativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
    }

    /**
     * The activity argument supplies only the context and the placement id. finish() and the flag
     * writes in the listener act on this activity.
     */
    public void loadInterstitialAd(final Activity activity) {

        interstitialAd = new com.facebook.ads.InterstitialAd(activity, "" + activity.getResources().getString(R.string.inter_facebook));

        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            // Dismissing the interstitial finishes this activity, so closing a
                            // shown ad also closes the viewer.
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial is dismissed: Activity was shown then closed by user
                                finish();
                            }

                            @Override
                            public void onError(Ad ad, AdError error) {
                                // After an error, onBackPressed skips the loader dialog and goes
                                // straight back.
                                adFailed = true;
                                String message = "Interstitial ad failed to load: " + error.getErrorMessage();
                            }

                            // Once loaded, the loader wait on back press drops to 1000 ms.
                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                interstitialAdLoaded = true;
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
        interstitialAd.loadAd();

    }

    /**
     * Returns the _data column of the first row the query finds, or null when the cursor is null
     * or empty or any step throws. The cursor is closed in every case.
     */
    public String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no _data column, and the
                // catch below turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Calls the base back behaviour directly, bypassing the ad check in the override above.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }
}
