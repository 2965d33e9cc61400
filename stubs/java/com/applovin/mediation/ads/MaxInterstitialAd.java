// Stand-in for AppLovin MAX (no ad server here): an interstitial that is never ready; showAd does nothing.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {
    public boolean isReady() {
        return false;
    }

    public void setListener(MaxAdListener listener) {
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void showAd() {
    }
}
