/*
 * Shows a native ad inside the home screen's NativeAdLayout once the ad stored in
 * InterstitialAdManager.nativeAd finishes loading. onAdLoaded is the only callback that acts. It
 * checks that the loaded ad is the same instance as the shared static, then nativeAdHandler
 * inflates the layout, stores it in InterstitialAdManager.adContainer, fills it from the ad and
 * registers it with the ad. The static nativeAd must be set before loading starts and must still
 * point to the same object when the callback arrives.
 */
package app.browser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.dalronex.pdfeditorpdfconverter.HomeActivy_pdf;
import com.dalronex.pdfeditorpdfconverter.R;

import java.util.ArrayList;
import java.util.List;

public final class FacebookAdListener implements NativeAdListener
{
		/**
		 * Used to inflate the ad layout and to build the AdOptionsView; it is held for the life of
		 * the listener.
		 */
		public final Activity activity;
		
		public FacebookAdListener(final Activity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onAdLoaded(final Ad ad)
		{
			// Ignores callbacks for any ad other than the one in the shared static, such as an
			// older request that finished after nativeAd was replaced.
			if (InterstitialAdManager.nativeAd == null || InterstitialAdManager.nativeAd != ad)
			{
				return;
			}
			
			nativeAdHandler(activity, HomeActivy_pdf.nativeAdLayout);
		}
		
		@Override
		public void onError(final Ad ad, final AdError error)
		{
			final String errorMessage = ".......fail......"+error.getErrorMessage();
		}

		@Override
		public void onAdClicked(Ad ad)
		{
		}
		
		@Override
		public void onLoggingImpression(final Ad ad)
		{
		}
		
		@Override
		public void onMediaDownloaded(final Ad ad)
		{
		}
		
		private void nativeAdHandler(Activity activity, NativeAdLayout nativeAdLayout)
		{
			// Detaches views registered by an earlier load before the ad is bound to the freshly
			// inflated layout below.
			InterstitialAdManager.nativeAd.unregisterView();
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Passing false for attachToRoot returns the inflated root itself, cast to
			// LinearLayout, so it is added on the next line; the shared container field is
			// overwritten on each load.
			InterstitialAdManager.adContainer = (LinearLayout) inflater.inflate(R.layout.fb_native , nativeAdLayout, false);
			nativeAdLayout.addView(InterstitialAdManager.adContainer);
			
			
			LinearLayout adChoicesContainer = (LinearLayout) InterstitialAdManager.adContainer.findViewById(R.id.ad_choices_container);
			AdOptionsView adOptionsView = new AdOptionsView(activity, InterstitialAdManager.nativeAd, nativeAdLayout);
			// Clears the choices slot so the container never holds more than one options view;
			// index 0 places it first.
			adChoicesContainer.removeAllViews();
			adChoicesContainer.addView(adOptionsView, 0);
			
			AdIconView nativeAdIcon = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_icon);
			TextView nativeAdTitle = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_title);
			MediaView nativeAdMedia = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_media);
			TextView nativeAdSocialContext = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_social_context);
			TextView nativeAdBody = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_body);
			TextView sponsoredLabel = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_sponsored_label);
			Button nativeAdCallToAction = InterstitialAdManager.adContainer.findViewById(R.id.native_ad_call_to_action);
			
			// Setting the Text
			nativeAdTitle.setText(InterstitialAdManager.nativeAd.getAdvertiserName());
			nativeAdBody.setText(InterstitialAdManager.nativeAd.getAdBodyText());
			nativeAdSocialContext.setText(InterstitialAdManager.nativeAd.getAdSocialContext());
			// INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
			// call to action.
			nativeAdCallToAction.setVisibility(InterstitialAdManager.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
			nativeAdCallToAction.setText(InterstitialAdManager.nativeAd.getAdCallToAction());
			sponsoredLabel.setText(InterstitialAdManager.nativeAd.getSponsoredTranslation());
			
			// Only the title and the call-to-action button are clickable.
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(nativeAdTitle);
			clickableViews.add(nativeAdCallToAction);
			// Binds the whole container, the media view and the icon view to the ad; the list
			// built above limits which views respond to clicks.
			InterstitialAdManager.nativeAd.registerViewForInteraction(InterstitialAdManager.adContainer, nativeAdMedia, nativeAdIcon, clickableViews);
		}
}
