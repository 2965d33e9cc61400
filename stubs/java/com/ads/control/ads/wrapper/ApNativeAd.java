// Stand-in for the ads wrapper (no ad server here): a native ad (none load here).
package com.ads.control.ads.wrapper;

public class ApNativeAd {
}
