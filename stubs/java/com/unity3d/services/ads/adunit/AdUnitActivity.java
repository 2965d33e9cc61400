// Stand-in for Unity Ads's ad activity (no ad server here): named only in ApplovinAppOpenManager's list.
package com.unity3d.services.ads.adunit;

public class AdUnitActivity extends android.app.Activity {
}
