// Stand-in for IronSource's ad activity (no ad server here): named only in ApplovinAppOpenManager's list.
package com.ironsource.sdk.controller;

public class InterstitialActivity extends android.app.Activity {
}
