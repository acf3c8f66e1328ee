// Stand-in for com.facebook.ads.AdView (Facebook Audience Network, not served): an empty banner layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
