// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network, not served).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * getAdBodyText returns null; registerViewForInteraction is empty.
 */
public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
    }

    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
