// Stand-in for the interstitial ad manager: no ad is ever loaded, so showing one reports onFailedInterstitialAd.
package com.dm.apps.cameratranslator.rs.appads;

import android.app.Activity;

public abstract class MyInterstitialAdsManager {

    public MyInterstitialAdsManager(Activity activity) {
    }

    public void ShowInterstitialAd(Activity activity) {
        onFailedInterstitialAd();
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
