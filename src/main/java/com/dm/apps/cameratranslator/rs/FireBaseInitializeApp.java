package com.dm.apps.cameratranslator.rs;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The app's Application: sets up FastSave and answers the purchase and installer checks.
 */
public class FireBaseInitializeApp extends Application {

    static FireBaseInitializeApp application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        FastSave.init(getApplicationContext());
    }

    /**
     * The REMOVE_ADS flag that StartActivity saves after a purchase.
     */
    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    /**
     * True when Google Play installed the app.
     */
    public static boolean IsGooglePlayUser() {
        String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
        return "com.android.vending".equals(installer);
    }
}
