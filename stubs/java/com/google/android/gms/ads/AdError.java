// Stand-in for Google Mobile Ads (no ad server here): the error an ad reports.
package com.google.android.gms.ads;

public class AdError {
}
