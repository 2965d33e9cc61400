// Stand-in for the ads wrapper (no ad server here): the "loading ad" dialog, a plain Dialog.
package com.ads.control.dialog;

import android.app.Dialog;
import android.content.Context;

public class PrepareLoadingAdsDialog extends Dialog {
    public PrepareLoadingAdsDialog(Context context) {
        super(context);
    }
}
