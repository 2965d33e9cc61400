// Stand-in for InMobi's ad activity (no ad server here): named only in ApplovinAppOpenManager's list.
package com.inmobi.ads.rendering;

public class InMobiAdActivity extends android.app.Activity {
}
