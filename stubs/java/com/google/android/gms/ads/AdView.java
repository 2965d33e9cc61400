// Stand-in for Google Mobile Ads (no ad server here): a banner; loading shows nothing.
package com.google.android.gms.ads;

public class AdView {
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
