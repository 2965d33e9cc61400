// Stand-in for Google Mobile Ads (no ad server here): paid-event listener, never called here.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
