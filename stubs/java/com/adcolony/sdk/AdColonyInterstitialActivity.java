// Stand-in for AdColony's ad activity (no ad server here): named only in ApplovinAppOpenManager's list.
package com.adcolony.sdk;

public class AdColonyInterstitialActivity extends android.app.Activity {
}
