// Stand-in for Google Mobile Ads (no ad server here): native ad type, unused here.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
