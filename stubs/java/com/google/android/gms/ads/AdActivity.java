// Stand-in for Google Mobile Ads (no ad server here): the ad activity, never started here.
package com.google.android.gms.ads;

public class AdActivity extends android.app.Activity {
}
