// Stand-in for the ads wrapper (no ad server here): an interstitial holder.
package com.ads.control.ads.wrapper;

public class ApInterstitialAd {
}
