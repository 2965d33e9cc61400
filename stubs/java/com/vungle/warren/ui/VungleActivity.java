// Stand-in for Vungle's ad activity (no ad server here): named only in ApplovinAppOpenManager's list.
package com.vungle.warren.ui;

public class VungleActivity extends android.app.Activity {
}
