// Stand-in for com.facebook.ads.Ad (Facebook Audience Network, not served): the ad handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
