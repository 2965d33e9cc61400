// Stand-in for AppLovin MAX (no ad server here): its ad activity, never started here.
package com.applovin.adview;

public class AppLovinFullscreenActivity extends android.app.Activity {
}
