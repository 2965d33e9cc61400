/*
 * Manages full-screen interstitial ads from AppLovin MAX and AdMob, banner loading, a no-internet
 * dialog and a connectivity check. Loaded interstitials live in static fields shared by every
 * instance, so an ad loaded through one instance can be shown through another. Loaders fill these
 * fields asynchronously and the show methods read them: the two combined show methods prefer a
 * ready AppLovin ad and fall back to AdMob. After an ad is shown or closed, a new load is started
 * so an ad can be ready for the next call. The constructor's context is used for loading,
 * resources and the dialog.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ads.control.admob.Admob;
import com.ads.control.applovin.AppLovin;
import com.ads.control.event.AperoAdjust;
import com.ads.control.event.AperoLogEventManager;
import com.ads.control.funtion.AdCallback;
import com.ads.control.funtion.AdType;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.internal.special.SpecialsBridge;

public class AdsUtils {
    private Context mContext;
    /**
     * Set at the start of each combined show method, because the close callbacks log through this
     * field rather than through a local.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Last AdMob interstitial delivered by a load callback. It is null until a load succeeds,
     * after a failed load in the two build methods, and right after showAdsInterstitiaAd2 shows
     * it.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Current AppLovin handle, replaced on every call to loadAdsinterstitialApplovin. A non-null
     * handle is not necessarily loaded, so every show path also checks isReady().
     */
    public static MaxInterstitialAd interstitialAdApplovin;
    public static MaxRewardedAd maxReward;

    private AdView mAdView;
    public AdsUtils(Context mContext) {
        this.mContext = mContext;

    }
    /**
     * Requests an AppLovin interstitial for the unit id in resources and stores the returned
     * handle at once, before loading has finished.
     */
    public void loadAdsinterstitialApplovin(){
        Log.e("AppLovin", "loadAdsinterstitialApplovin");
        interstitialAdApplovin = AppLovin.getInstance().getInterstitialAds(mContext, mContext.getString(R.string.applovin_int));
    }

    /**
     * Shows the AppLovin ad only when it is ready. Otherwise it starts a load and shows nothing,
     * so the caller gets no ad on this call.
     */
    public void showAdsinterstitialAdApplovin(Activity MyActivity){

        Log.i("AppLovin","show ads");
        if(interstitialAdApplovin != null && interstitialAdApplovin.isReady()){
            AppLovin.getInstance().forceShowInterstitial(mContext, interstitialAdApplovin, new AdCallback() {
                @Override
                public void onAdClosed() {
                    // Drops the shown ad before requesting the next one, so the same ad is not
                    // offered again.
                    interstitialAdApplovin = null;
                    loadAdsinterstitialApplovin();
                }
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

            }, false);
        }else{
            loadAdsinterstitialApplovin();
        }

    }

    /**
     * Loads an AdMob interstitial with a default request and publishes the result through the
     * static field, overwriting any ad already held. A failed load clears the field.
     */
    public void buildAdsInterstitiMain(InterstitialAd mInterstitialAd){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until an ad is loaded.
                AdsUtils.mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                AdsUtils.mInterstitialAd = null;
            }
        });
    }
    /**
     * Same load-and-publish steps as buildAdsInterstitiMain, with the same failure rule.
     */
    public void buildAdsInterstitiAdALBUMS(InterstitialAd mInterstitialAd){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mContext, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until an ad is loaded.
                AdsUtils.mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                AdsUtils.mInterstitialAd = null;

            }
        });
    }
    /**
     * If AppLovin is ready it shows that ad. Otherwise it starts an AppLovin load and passes the
     * current AdMob ad to the Admob helper. Closing either ad logs a generic close event and a
     * network-specific one, then reloads that same network.
     */
    public void showAdsInterstitiaAd(Activity MyActivity){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyActivity);
        // check applovin is loaded, show applovin ads
        Log.e("AppLovin","showAdsInterstitiaAd Applovin " + (interstitialAdApplovin != null && interstitialAdApplovin.isReady()));
        if (interstitialAdApplovin != null && interstitialAdApplovin.isReady()){
            Log.e("AppLovin","showAdsInterstitiaAd applovin");
            AppLovin.getInstance().forceShowInterstitial(MyActivity, interstitialAdApplovin, new AdCallback() {
                @Override
                public void onAdClosed() {
                    Bundle bundle = new Bundle();
                    Log.e("AppLovin","showAdsInterstitiaAd applovin onAdClosed");
                    // Both events are sent with the same empty bundle, so they differ only by
                    // name.
                    mFirebaseAnalytics.logEvent("ad_interstitial_close", bundle);
                    mFirebaseAnalytics.logEvent("ad_interstitial_close_applovin", bundle);
                    loadAdsinterstitialApplovin();
                }
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

            }, false);
        }
        else {
            Log.e("AppLovin","showAdsInterstitiaAd admob");
            // Starts an AppLovin load so that a later call may find it ready, even though this
            // call shows AdMob.
            loadAdsinterstitialApplovin();

                    // If no AdMob load has succeeded the field is null here. What happens then
                    // depends on Admob.forceShowInterstitial.
                    Admob.getInstance().forceShowInterstitial(MyActivity, mInterstitialAd, new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();
                            mFirebaseAnalytics.logEvent("ad_interstitial_close", bundle);
                            mFirebaseAnalytics.logEvent("ad_interstitial_close_admob", bundle);
                            loadAdInterstitials();

                        }
                    });

        }
    }

    /**
     * Starts loads for any network whose field is null, then picks a network. A ready AppLovin ad
     * is shown after an 800 ms delay. Otherwise an AdMob ad is shown directly if one is held, and
     * if neither is available it only loads. This path logs revenue and clicks through its own
     * listeners and logs no close events.
     */
    public void showAdsInterstitiaAd2(Activity MyActivity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyActivity);
        Bundle bundle = new Bundle();
        Log.e("AppLovin","show ads showAdsInterstitiaAd2");

        // These loads finish later, so they prepare ads for later calls rather than for this one.
        if(mInterstitialAd == null){
            loadAdInterstitials();
        }
        if(interstitialAdApplovin == null){
            loadAdsinterstitialApplovin();
        }
        // check applovin is loaded, show applovin ads


        if (interstitialAdApplovin != null && interstitialAdApplovin.isReady()) {
            Log.e("AppLovin","show ads showAdsInterstitiaAd2 interstitialAdApplovin");

            // Forwards each revenue event of this ad to the tracking helper along with the
            // activity.
            interstitialAdApplovin.setRevenueListener(ad -> AperoAdjust.pushTrackEventApplovin(ad, MyActivity));

            // Only the click callback does any work here. Setting a listener replaces any listener
            // set on this handle earlier.
            interstitialAdApplovin.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {

                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    AperoLogEventManager.logClickAdsEvent(MyActivity, maxAd.getAdUnitId());

                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                }
            });

            // bound to the ad that is ready now, before a new one replaces it below
            new Handler().postDelayed(interstitialAdApplovin::showAd, 800);
            // Because the next load starts right away, the static field already points at a new,
            // not-yet-ready ad during the 800 ms wait.
            loadAdsinterstitialApplovin();
        }
        else {
            // AdMob fallback. It is reached only when AppLovin is not ready.
            if (mInterstitialAd != null) {
                loadAdsinterstitialApplovin();
                // the field is cleared right after showing, so callbacks use the shown ad
                InterstitialAd shownAd = mInterstitialAd;
                    // Each paid event is sent to both tracking helpers, with the unit id and
                    // mediation adapter name of the ad being shown.
                    mInterstitialAd.setOnPaidEventListener(adValue -> {
                        Log.d("AdsHelper_Admob", "OnPaidEvent splash:" + adValue.getValueMicros());
                        AperoAdjust.pushTrackEventAdmob(adValue);
                        AperoLogEventManager.logPaidAdImpression(MyActivity,  adValue, shownAd.getAdUnitId(),
                                shownAd.getResponseInfo().getMediationAdapterClassName(), AdType.INTERSTITIAL);
                    });

                    // Only clicks are handled. Dismissal and show failure do nothing, so no reload
                    // is tied to the ad closing.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                            AperoLogEventManager.logClickAdsEvent(MyActivity, shownAd.getAdUnitId());

                        }

                    });

                // The ad is shown through SpecialsBridge with the activity as host. The field is
                // then cleared and a new AdMob load starts at once.
                SpecialsBridge.interstitialAdShow(mInterstitialAd, MyActivity);
                mInterstitialAd = null;
                    loadAdInterstitials();
            } else {
                // Neither network has an ad to show. Only an AdMob load starts here, because an
                // AppLovin load was already started above when its field was null.
                loadAdInterstitials();
            }
        }
    }
    /**
     * Starts loading a banner into the given view with a default request, then attaches a listener
     * whose callbacks are all empty.
     */
    public void buildAdBanner(AdView adView, RelativeLayout layoutAdsHome){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });

    }
    /**
     * Same steps as buildAdBanner.
     */
    public void buildAdBannerEmojiShop(AdView adView, RelativeLayout layoutAdsHome){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });

    }
    /**
     * Scales dp by screen density and adds 0.5 before the int cast truncates, which rounds
     * positive values. Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28. For negative
     * values the cast truncates toward zero: -10 dp gives -27.5 + 0.5 = -27.
     */
    public int dip2px(Context mContext, float dipValue){
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }
    /**
     * Requests an AdMob interstitial through the Admob helper, using the unit id in resources. On
     * success it publishes the ad to the static field. A failed load leaves any previously held ad
     * in place.
     */
    public void loadAdInterstitials() {
        Log.d("AdsHelper", "loadAdInterstitials");
            Admob.getInstance().getInterstitialAds(mContext, mContext.getString(R.string.interstitial_ad_unit_id), new AdCallback() {
                @Override
                public void onInterstitialLoad(@Nullable InterstitialAd mInterstitialAd) {
                    super.onInterstitialLoad(mInterstitialAd);
                    Log.d("AdsHelper", "Admob onInterstitialLoad: ");
                    // The callback parameter shadows the static field, so the class name is needed
                    // to assign to the field.
                    AdsUtils.mInterstitialAd = mInterstitialAd;
                }
                @Override
                public void onAdFailedToLoad(@Nullable LoadAdError i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdFailedToShow(@Nullable AdError adError) {
                    super.onAdFailedToShow(adError);
                }

            });

    }

    /**
     * Shows a full-width, centered dialog from the no_internet_pop_up layout on a transparent
     * window background. mContext must be an Activity context for show() to succeed.
     */
    public void popUpNoInternet(){
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_pop_up);
        Window window = dialog.getWindow();
        // Without a window the method returns before show(), so nothing is displayed.
        if (window == null){
            return;
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        ImageView iv_cancel = window.findViewById(R.id.iv_cancel);
        Button btn_turn_on_internet = window.findViewById(R.id.btn_turn_on_internet);

        // The turn-on button only dismisses the dialog. It opens no settings.
        btn_turn_on_internet.setOnClickListener(v -> dialog.dismiss());
        iv_cancel.setOnClickListener(v -> dialog.dismiss());

        // Back presses and outside taps are blocked, so the two buttons are the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns true only if an active network exists and is both available and connected. Any
     * exception, such as a missing service, is logged and yields false.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }
}
