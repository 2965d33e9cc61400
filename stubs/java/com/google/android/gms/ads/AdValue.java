// Stand-in for Google Mobile Ads (no ad server here): the value of a paid event (none happen here).
package com.google.android.gms.ads;

public interface AdValue {
    long getValueMicros();
}
