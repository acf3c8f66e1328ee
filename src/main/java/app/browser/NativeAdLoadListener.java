/*
 * Handles native ad events for the PDF viewer activity, and only the load event has an effect: the
 * loaded ad is handed to the activity for display.
 */
package app.browser;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.dalronex.pdfeditorpdfconverter.PDFViewerActity_pdf;

public class NativeAdLoadListener implements NativeAdListener {
    public final PDFViewerActity_pdf activity;

    public NativeAdLoadListener(PDFViewerActity_pdf activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        String s = "Native ad failed to load: " + adError.getErrorMessage();

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // An ad that is not the activity's current nativeBannerAd, compared by identity, is
        // ignored, as is any ad when none is current.
        if (activity.nativeBannerAd == null || activity.nativeBannerAd != ad) {
            return;
        }
        if (!activity.nativeBannerAd.isAdInvalidated()) {
            activity.populateNativeBannerAd(activity.nativeBannerAd);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override

    public void onLoggingImpression(Ad ad) {

    }

}
