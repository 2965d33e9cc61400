// Stand-in for AppLovin MAX (no ad server here): revenue events, never fired here.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
