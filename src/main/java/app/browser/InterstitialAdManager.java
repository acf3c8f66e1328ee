// The app's ad helper over the ad stand-ins: the shared interstitial, the exit dialog's native ad and the debug log.
package app.browser;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.dalronex.pdfeditorpdfconverter.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

/**
 * All fields are static, so one interstitial is shared by every activity and each load replaces
 * it.
 */
public class InterstitialAdManager {
    public static NativeAd nativeAd;
    public static LinearLayout adContainer;
    public static InterstitialAd interstitialAd;

    public static void log(String message) {
        // Debug log under the "PdfTools" tag, also used by the native ad listener.
        Log.d("PdfTools", message);
    }

    public static void loadInterstitial(Activity activity) {
        // The placement id comes from the inter_facebook string resource, and any earlier ad
        // object is dropped.
        interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.inter_facebook));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Load errors are only logged; the other callbacks do nothing, so a failed ad
                // stays not loaded until the next load.
                log("Interstitial ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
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

    public static void showInterstitial(Activity activity, boolean immediate, boolean reload) {
        // Shows only an ad that has finished loading. Otherwise reload true starts a fresh load
        // for a later call, and reload false does nothing.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else if (reload) {
            loadInterstitial(activity);
        }
    }
}
