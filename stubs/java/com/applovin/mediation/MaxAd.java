// Stand-in for AppLovin MAX (no ad server here): a loaded ad (none load here).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
