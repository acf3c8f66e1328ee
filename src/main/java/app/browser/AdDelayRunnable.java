/*
 * When run, starts a new thread whose only job is to post work back to the activity's UI thread.
 * That work dismisses the dialog, then shows the activity's interstitial ad if one is loaded, or
 * otherwise asks the activity to load one.
 */
package app.browser;

import android.app.AlertDialog;

import com.facebook.ads.InterstitialAd;
import com.dalronex.pdfeditorpdfconverter.PDFViewerActity_pdf;

public class AdDelayRunnable implements Runnable {
    public final PDFViewerActity_pdf activity;
    public final AlertDialog dialog;

    public AdDelayRunnable(PDFViewerActity_pdf activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed dismiss is only printed, so the ad step below still runs.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        InterstitialAd interstitialAd = activity.interstitialAd;
                        // A null ad, or one that has not finished loading, goes to the else branch
                        // instead of being shown.
                        if (null != interstitialAd && interstitialAd.isAdLoaded()) {

                            activity.interstitialAd.show();
                        } else {

                            activity.loadInterstitialAd(activity);
                        }
                    }
                });
            }
        });
        t.start();

    }
}
