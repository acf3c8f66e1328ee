// AdMob ad listener of the Recent screen's native ad: logs a failed load.
package app.browser;

import com.dalronex.pdfeditorpdfconverter.RecentOpenAcity_pdf;
import com.google.android.gms.ads.AdListener;

public class NativeAdListener2 extends AdListener {
    public final RecentOpenAcity_pdf activity;

    public NativeAdListener2(RecentOpenAcity_pdf activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        InterstitialAdManager.log("native ad failed to load, error " + errorCode);
    }
}
