// Stand-in for the ads wrapper (no ad server here): a rewarded ad (none load here).
package com.ads.control.ads.wrapper;

public class ApRewardAd {
}
