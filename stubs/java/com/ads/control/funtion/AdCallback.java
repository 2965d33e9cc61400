// Stand-in for the ads wrapper (no ad server here): ad events of the Admob/AppLovin API.
package com.ads.control.funtion;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdCallback {
    public void onNextAction() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onInterstitialLoad(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdFailedToShow(AdError error) {
    }
}
