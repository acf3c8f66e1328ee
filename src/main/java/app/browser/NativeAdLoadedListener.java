// Shows a loaded AdMob native ad in the Recent screen's ad container.
package app.browser;

import com.dalronex.pdfeditorpdfconverter.R;
import com.dalronex.pdfeditorpdfconverter.RecentOpenAcity_pdf;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills the Recent screen's ad container once the AdMob loader delivers a native ad.
 */
public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final RecentOpenAcity_pdf activity;

    public NativeAdLoadedListener(RecentOpenAcity_pdf activity) {
        this.activity = activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        // The view is inflated against the container for its layout params but not attached, so it
        // is added only after binding.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, activity.adContainer, false);
        RecentOpenAcity_pdf.bindNativeAd(activity, unifiedNativeAd, adView);
        // Clearing first makes a newly loaded ad replace the old one rather than stack below it.
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(adView);
    }
}
