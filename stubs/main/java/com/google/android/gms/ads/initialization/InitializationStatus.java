// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads, not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
