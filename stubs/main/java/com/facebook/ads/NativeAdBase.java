// Stand-in for com.facebook.ads.NativeAdBase (Facebook Audience Network, not served): every load answers "no fill", so no asset is ever set.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * loadAd posts NO_FILL instead of requesting an ad; isAdInvalidated stays true and the asset
 * getters give null.
 */
public abstract class NativeAdBase implements Ad {
    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
