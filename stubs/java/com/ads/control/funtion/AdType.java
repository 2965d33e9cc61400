// Stand-in for the ads wrapper (no ad server here): ad kinds named in events.
package com.ads.control.funtion;

public enum AdType {
    INTERSTITIAL, APP_OPEN
}
