// Stand-in for Google Mobile Ads (no ad server here): app-open ad type, unused here.
package com.google.android.gms.ads.appopen;

public abstract class AppOpenAd {
    public abstract static class AppOpenAdLoadCallback {
    }
}
