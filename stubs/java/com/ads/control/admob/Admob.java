// Stand-in for the ads wrapper (no ad server here): AdMob side; loads fail (posted), a show with no ad ends at once with onAdClosed, the callback every caller goes on from.
package com.ads.control.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.control.funtion.AdCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Admob {
    private static final Admob INSTANCE = new Admob();

    public static Admob getInstance() {
        return INSTANCE;
    }

    public void setOpenActivityAfterShowInterAds(boolean value) {
    }

    public void setFan(boolean value) {
    }

    public void setAppLovin(boolean value) {
    }

    public void setColony(boolean value) {
    }

    public void initRewardAds(Context context, String adUnitId) {
    }

    public void getInterstitialAds(Context context, String adUnitId, AdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError()));
    }

    public void forceShowInterstitial(Context context, InterstitialAd ad, AdCallback callback) {
        callback.onAdClosed();
    }
}
