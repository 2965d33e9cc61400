// Stand-in for Google Mobile Ads (no ad server here): a loaded ad's response info (no ad loads here).
package com.google.android.gms.ads;

public interface ResponseInfo {
    String getMediationAdapterClassName();
}
