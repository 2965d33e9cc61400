// Stand-in for the ads wrapper (no ad server here): ad events of the Apero API.
package com.ads.control.ads;

import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.ads.wrapper.ApNativeAd;

public class AperoAdCallback {
    public void onAdFailedToLoad(ApAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onNativeAdLoaded(ApNativeAd nativeAd) {
    }

    public void onNextAction() {
    }

    public void onAdSplashReady() {
    }

    public void onAdClosed() {
    }
}
