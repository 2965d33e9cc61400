// Stand-in for Pangle's ad activity (no ad server here): named only in ApplovinAppOpenManager's list.
package com.bytedance.sdk.openadsdk.activity;

public class TTAppOpenAdActivity extends android.app.Activity {
}
