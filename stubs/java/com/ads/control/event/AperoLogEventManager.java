// Stand-in for the ads wrapper (no ad server here): ad event logging, events go nowhere.
package com.ads.control.event;

import android.content.Context;

import com.ads.control.funtion.AdType;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;

public class AperoLogEventManager {
    public static void logPaidAdImpression(Context context, MaxAd ad, AdType type) {
    }

    public static void logPaidAdImpression(Context context, AdValue value, String adUnitId, String mediationAdapter, AdType type) {
    }

    public static void logClickAdsEvent(Context context, String adUnitId) {
    }
}
