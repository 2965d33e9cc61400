// Stand-in for AppLovin MAX (no ad server here): a rewarded ad that never loads.
package com.applovin.mediation.ads;

public class MaxRewardedAd {
}
