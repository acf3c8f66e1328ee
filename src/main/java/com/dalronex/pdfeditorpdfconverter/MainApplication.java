/*
 * Application subclass that fills in AppState's hooks: app name, version, icon typeface and a run
 * of successful operations kept in preferences. Its onCreate initialises a box store, both ad SDKs
 * and the shared "pdfconverter" preferences, then sets a thread policy that permits everything.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.StrictMode;

import app.browser.AppFonts;
import app.browser.AppUtils;
import app.browser.AppState;
import app.browser.PrefsHelper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import xmp.utils.PdfUtils;

public class MainApplication extends AppState
{


    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;


    @Override
    public String getAppName()
    {
        // Used when the app_name resource lookup throws.
        String appName = "PDF_converter_editor";
        try
        {
            appName = getResources().getString(R.string.app_name);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return appName;

    }

    @Override
    public String getAppVersion()
    {
        // The package's version name, as Home shows it.
        String version = PdfUtils.getVersionName();
        return version;
    }

    @Override
    public void logEvent(String event)
    {

    }

    @Override
    public Typeface getIconTypeface()
    {
        return AppFonts.typeface;
    }

    @Override
    public void onOperationSucceeded()
    {
        int count = PrefsHelper.getIntPref("successfulOperationCount");
        // -1 is treated as no count stored yet, so the first success saves 1.
        if (count == -1) {
            count = 0;
        }
        int newCount = count + 1;
        PrefsHelper.setIntPref("successfulOperationCount", newCount);
    }

    @Override
    public void onOperationFailed()
    {
        // Any failure resets a stored count to 0, for example after four successes. A count still
        // at -1 is left unset.
        if (PrefsHelper.getIntPref("successfulOperationCount") != -1) {
            PrefsHelper.setIntPref("successfulOperationCount", 0);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // A failure here is only printed, so startup carries on without the store.
            AppUtils.initBoxStore(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The completion callback is empty, so nothing waits for ad initialisation to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
           @Override
           public void onInitializationComplete(InitializationStatus initializationStatus) {
           }
       }        );
        AudienceNetworkAds.initialize(this);
        // prefs and prefsEditor stay null until this runs.
        prefs = getSharedPreferences("pdfconverter", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // permitAll turns off thread checks, so disk or network work on the main thread is not
        // flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
