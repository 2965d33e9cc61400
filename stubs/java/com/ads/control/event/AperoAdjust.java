// Stand-in for the ads wrapper (no ad server here): Adjust revenue tracking, events go nowhere.
package com.ads.control.event;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.AdValue;

public class AperoAdjust {
    public static void pushTrackEventApplovin(MaxAd ad, Context context) {
    }

    public static void pushTrackEventAdmob(AdValue value) {
    }
}
