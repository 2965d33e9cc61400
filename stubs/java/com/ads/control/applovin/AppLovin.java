// Stand-in for the ads wrapper (no ad server here): AppLovin side; interstitials never ready, a show ends at once with onAdClosed, natives stay empty.
package com.ads.control.applovin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.control.funtion.AdCallback;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AppLovin {
    private static final AppLovin INSTANCE = new AppLovin();

    public static AppLovin getInstance() {
        return INSTANCE;
    }

    public MaxInterstitialAd getInterstitialAds(Context context, String adUnitId) {
        return new MaxInterstitialAd();
    }

    public MaxRewardedAd getRewardAd(Activity activity, String adUnitId) {
        return new MaxRewardedAd();
    }

    public void forceShowInterstitial(Context context, MaxInterstitialAd ad, AdCallback callback, boolean reload) {
        callback.onAdClosed();
    }

    public void loadNativeAd(Activity activity, ShimmerFrameLayout shimmer, FrameLayout container, String adUnitId, int layout) {
        if (shimmer != null) shimmer.setVisibility(View.GONE);
    }

    public void loadNativeFragment(Activity activity, String adUnitId, View parent) {
    }

    public void loadNativeSmallFragment(Activity activity, String adUnitId, View parent) {
    }
}
