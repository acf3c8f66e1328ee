/*
 * Drives the splash screen from interstitial ad events: a loaded ad is shown only if the splash
 * activity has not yet launched its next screen, while a failed load or a closed ad both send the
 * user on through SplashActity_pdf.proceedToHome. nextStarted is set once an ad is shown or
 * loading fails. The opened, clicked and left-application events do nothing.
 */
package app.browser;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.dalronex.pdfeditorpdfconverter.SplashActity_pdf;

public class SplashAdListener extends AdListener {

    public final SplashActity_pdf splashActivity;
    public final Activity activity;

    public SplashAdListener(SplashActity_pdf splashActivity, Activity activity) {
        this.splashActivity = splashActivity;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        InterstitialAdManager.log(" load and onAdLoaded");
        // Skips showing the ad when the next screen has already been launched.
        if (!splashActivity.activityLaunched) {
            splashActivity.interstitialAd.show();
            splashActivity.nextStarted = true;
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        InterstitialAdManager.log(" load and sonAdFailedToLoad"+" errorCode "+errorCode);
        SplashActity_pdf.proceedToHome(splashActivity, activity);
        splashActivity.nextStarted = true;
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {
        InterstitialAdManager.log(" load and show sonAdClosed");
        SplashActity_pdf.proceedToHome(splashActivity, activity);
    }
}
