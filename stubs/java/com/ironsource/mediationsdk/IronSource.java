// Stand-in for IronSource (no ad server here): lifecycle calls do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
