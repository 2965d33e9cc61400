// Stand-in for the ads wrapper (no ad server here): the splash interstitial fails to load, then the flow goes on (posted).
package com.ads.control.ads;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.control.ads.wrapper.ApAdError;
import com.ads.control.config.AperoAdConfig;

public class AperoAd {
    private static final AperoAd INSTANCE = new AperoAd();

    public static AperoAd getInstance() {
        return INSTANCE;
    }

    public void init(Application application, AperoAdConfig config, boolean testMode) {
    }

    public void loadSplashInterstitialAds(Context context, String adUnitId, long timeOut, long timeDelay,
                                          boolean showSplashIfReady, AperoAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdFailedToLoad(new ApAdError());
            callback.onNextAction();
        });
    }
}
