// Stand-in for the AdFly SDK (no ad server here): initialisation does nothing.
package com.adfly.sdk.core;

import android.content.Context;

public class AdFlySdk {
    public static void initialize(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
    }
}
