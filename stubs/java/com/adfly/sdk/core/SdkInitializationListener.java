// Stand-in for the AdFly SDK (no ad server here): initialisation listener, never called here.
package com.adfly.sdk.core;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
