// Stand-in for the AdFly SDK (no ad server here): the interactive ad view; it stays empty (0 x 0 when wrap_content).
package com.adfly.sdk.interactive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InteractiveAdView extends FrameLayout {
    public InteractiveAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAd(boolean autoRefresh, String unitId) {
    }
}
