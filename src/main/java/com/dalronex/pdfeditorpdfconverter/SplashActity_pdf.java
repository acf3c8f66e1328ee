/*
 * Shows a full-screen splash, loads an interstitial ad and moves on to HomeActivy_pdf when
 * startHomeActivity runs, either through proceedToHome or after a five-second timer, whichever
 * comes first. Both paths share nextStarted and activityLaunched, so the home screen is launched
 * once. The handler's pending callbacks are dropped once the screen moves on or the activity is
 * destroyed.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.InterstitialAdManager;
import app.browser.SplashAdListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActity_pdf extends AppCompatActivity {

	/**
	 * Delay before the timer forces the move to the home screen: 5 * 1000 = 5000 milliseconds.
	 */
	public int splashDelayMs = 5 * 1000;
	public boolean nextStarted = false;
	public boolean activityLaunched = false;
	public Handler delayHandler = new Handler();

	public InterstitialAd interstitialAd;

	/**
	 * Static entry point that forwards to startHomeActivity; the activity argument is not used.
	 */
	public static void proceedToHome(
			final SplashActity_pdf splashActivity, final Activity activity) {
		splashActivity.startHomeActivity();
	}

	public final void startHomeActivity() {


		InterstitialAdManager.log("start next ad intent");
		nextStarted = true;
		if (delayHandler != null) {
			// Cancels the pending timer so it cannot fire after the move has started.
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler = null;
		}
		// Keeps a second call, from the timer or from proceedToHome, from starting HomeActivy_pdf
		// again.
		if (!activityLaunched) {
			activityLaunched = true;
			Intent mainIntent = new Intent(SplashActity_pdf.this,
					HomeActivy_pdf.class);
			SplashActity_pdf.this.startActivity(mainIntent);
			SplashActity_pdf.this.finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.actity_splash);

		InterstitialAdManager.log(" load and show spalsh ad");

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(SplashActity_pdf.this.getResources().getString(R.string.inter_admob_splash));
		interstitialAd.loadAd(new AdRequest.Builder().build());

		interstitialAd.setAdListener(new SplashAdListener(this, this));

		// go on to the home screen if the ad has not done so in time
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (!nextStarted) {
					nextStarted = true;
					startHomeActivity();
				}
			}
		}, splashDelayMs);
	}

	@Override
	public void onDestroy() {
		if (delayHandler != null) {
			// Drops the timer if the activity is destroyed before it fires, so no launch happens
			// afterwards.
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler = null;
		}
		super.onDestroy();
	}
}
