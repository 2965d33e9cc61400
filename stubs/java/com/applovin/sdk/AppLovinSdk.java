// Stand-in for AppLovin MAX (no ad server here): the SDK, never initialised here.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public boolean isInitialized() {
        return false;
    }
}
