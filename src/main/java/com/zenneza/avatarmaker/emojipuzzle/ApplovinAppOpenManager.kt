/*
 * Keeps a single AppLovin MAX app-open ad for the whole process. The constructor registers the
 * object both as a process lifecycle observer and as the ad's listener. Each time the app returns
 * to the foreground, onResume checks the top activity of the current task and, unless it is the
 * splash screen or a full-screen ad activity, calls showAdIfReady. That method shows a ready ad or
 * falls back to fetchAd, which skips loading while a loaded ad is under four hours old. Ad
 * callbacks are passed on to an optional OpenAdsListener, and closing or failing to display an ad
 * starts the next load.
 */
package com.zenneza.avatarmaker.emojipuzzle

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.ads.control.dialog.PrepareLoadingAdsDialog
import com.ads.control.event.AperoLogEventManager
import com.ads.control.funtion.AdType
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdActivity

import java.util.ArrayList
import java.util.Date

class ApplovinAppOpenManager(applicationContext: Context) : LifecycleObserver, MaxAdListener {


    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * Wall-clock milliseconds of the last successful load, set in onAdLoaded; it stays 0 until the
     * first load.
     */
    private var loadTime: Long = 0
    private val timeReshow = 30000L
    private var timeshowAds: Long = 0
    /**
     * Set to null in onAdLoadFailed and onAdHidden, so a listener given to setOpenAdsListener
     * hears at most one close or load failure.
     */
    private var openAdsListener: OpenAdsListener? = null
    private var context: Context? = null
    private var currentActivity: Activity? = null
    private var disabledAppOpenList: MutableList<Class<*>>? = null
    private var dialog: PrepareLoadingAdsDialog? = null


    interface OpenAdsListener {
        fun onLoaded()
        fun onClosed()
        fun onError()
    }

    /**
     * Registering here is what routes ON_START to onResume; creating the MaxAppOpenAd at once
     * keeps appOpenAd non-null, which the later !! uses depend on.
     */
    init {
        Log.e("gambi appOpenAd", "init")
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        context = applicationContext
        appOpenAd =
            MaxAppOpenAd(applicationContext.getString(R.string.applovin_aoa), applicationContext)
        appOpenAd!!.setListener(this)
    }

    /**
     * Stores the listener and immediately tries to show or load an ad; the 5-second timer only
     * logs the listener when it finishes.
     */
    fun setOpenAdsListener(openAdsListener: OpenAdsListener) {
        Log.e("gambi appOpenAd", "setOpenAdsListener")
        this.openAdsListener = openAdsListener
        showAdIfReady()
        val countDownTimer = object : CountDownTimer(5000, 5000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.e("gambi appOpenAd", "setOpenAdsListener: $millisUntilFinished")
            }

            override fun onFinish() {
                Log.e("gambi appOpenAd", "setOpenAdsListener onFinish" + this@ApplovinAppOpenManager.openAdsListener)
            }
        }
        countDownTimer.start()
    }

    /**
     * Example: SDK initialized, process STARTED, ad ready → dismiss any showing dialog, record the
     * time, show; not ready → fetchAd. If the SDK is not initialized, fetchAd runs; if the process
     * is not STARTED, nothing happens.
     */
    fun showAdIfReady() {
        Log.e("gambi appOpenAd", "appOpenAd showAdIfReady")
        if (appOpenAd != null) {
            if (AppLovinSdk.getInstance(context!!).isInitialized()) {
                Log.e("gambi appOpenAd", "ProcessLifecycleOwner " + ProcessLifecycleOwner.get().lifecycle.currentState)
                // The process lifecycle is STARTED only while some activity is visible, so a call
                // made from the background neither shows nor loads.
                if (ProcessLifecycleOwner.get().lifecycle.currentState
                        .isAtLeast(Lifecycle.State.STARTED)
                ) {
                    // Re-set on every visible call so each paid impression is logged as an
                    // APP_OPEN ad.
                    appOpenAd?.setRevenueListener {
                        AperoLogEventManager.logPaidAdImpression(context, it, AdType.APP_OPEN)
                    }
                    if (appOpenAd!!.isReady) {
                        if(dialog != null && dialog!!.isShowing){
                            dialog!!.dismiss()
                        }
                        Log.e("gambi appOpenAd", "appOpenAd isReady")
                        timeshowAds = System.currentTimeMillis()
                        appOpenAd!!.showAd(context!!.getString(R.string.applovin_aoa))
                    } else {
                        Log.e("gambi appOpenAd", "appOpenAd loadAd")
                        fetchAd()
                    }
                } else {
                    Log.d("gambi appOpenAd", "ProcessLifecycleOwner: return")
                }
            } else {
                Log.e("gambi appOpenAd", "appOpenAd not isInitialized")
                fetchAd()
            }
        } else {
            Log.e("gambi appOpenAd", "appOpenAd not isInitialized")
            fetchAd()
        }
    }

    /**
     * Example with numHours 4: loaded one hour ago gives 3,600,000 < 14,400,000, so true; five
     * hours ago gives false.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * True only for an ad that is ready and was loaded less than four hours ago.
     */
    private val isAdAvailable: Boolean
        get() = appOpenAd!!.isReady && wasLoadTimeLessThanNHoursAgo(4)

    /**
     * Load results arrive later through onAdLoaded or onAdLoadFailed.
     */
    fun fetchAd() {
        Log.e("gambi appOpenAd", "fetchAd")
        if (isAdAvailable) {
            Log.e("gambi appOpenAd", "isAdAvailable skip")
            return
        }
        appOpenAd!!.loadAd()
    }

    /**
     * Bound to ON_START of the whole process, so this runs when the app moves to the foreground,
     * not on every activity resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onResume() {
        Log.e("gambi appOpenAd", "onResume ")
        // The list is rebuilt on every foreground event.
        disabledAppOpenList = ArrayList()
        disabledAppOpenList?.add(SplashScreenActivity::class.java)
        disabledAppOpenList?.add(AdActivity::class.java)
        disabledAppOpenList?.add(com.applovin.adview.AppLovinFullscreenActivity::class.java)
        disabledAppOpenList?.add(com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity::class.java)
        disabledAppOpenList?.add(com.vungle.warren.ui.VungleActivity::class.java)
        disabledAppOpenList?.add(com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity::class.java)
        disabledAppOpenList?.add(com.inmobi.ads.rendering.InMobiAdActivity::class.java)
        disabledAppOpenList?.add(com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity::class.java)
        disabledAppOpenList?.add(com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity::class.java)
        disabledAppOpenList?.add(com.ironsource.sdk.controller.InterstitialActivity::class.java)
        disabledAppOpenList?.add(com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity::class.java)
        disabledAppOpenList?.add(com.unity3d.services.ads.adunit.AdUnitActivity::class.java)
        disabledAppOpenList?.add(com.unity3d.services.ads.adunit.AdUnitTransparentActivity::class.java)
        disabledAppOpenList?.add(com.adcolony.sdk.AdColonyInterstitialActivity::class.java)
        val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Takes the top activity of the first running task; if it is null, no class matches and
        // showAdIfReady still runs.
        val componentInfo = activityManager.getRunningTasks(1)[0].topActivity

        // No app open ad while one of these activities is on top
        disabledAppOpenList?.forEach {
            Log.e("gambi appOpenAd", "activity " + it.name)
            if (componentInfo != null) {
                Log.e("gambi appOpenAd", "currentActivity " + componentInfo.className)
                // Classes are matched by fully qualified name; a match returns from onResume, so
                // neither a show nor a load happens.
                if (it.name == componentInfo.className) {
                    Log.e("gambi appOpenAd", "onStart: activity is disabled")
                    return
                }
            }
        }
        showAdIfReady()
    }

    /**
     * loadTime is recorded after the listener has been notified.
     */
    override fun onAdLoaded(ad: MaxAd) {
        Log.e("gambi appOpenAd", "openAdsListener onAdLoaded" + this.openAdsListener)
        if (openAdsListener != null) {
            Log.e("gambi appOpenAd", "openAdsListener set onAdLoaded")
            openAdsListener!!.onLoaded()
        }
        loadTime = Date().time
    }

    /**
     * The listener is told and then dropped; no new load is started here.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("gambi appOpenAd", "openAdsListener onAdLoadFailed")
        if (openAdsListener != null) {
            openAdsListener!!.onError()
            openAdsListener = null
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {

    }

    override fun onAdClicked(ad: MaxAd) {
        AperoLogEventManager.logClickAdsEvent(context, ad.adUnitId)
    }

    /**
     * After the ad is closed, the listener is notified and dropped, then the next ad is preloaded.
     */
    override fun onAdHidden(ad: MaxAd) {
        Log.e("gambi appOpenAd", "openAdsListener onAdHidden")
        if (openAdsListener != null) {
            openAdsListener!!.onClosed()
            openAdsListener = null
        }
        fetchAd()
    }

    /**
     * Unlike onAdHidden, the listener is kept here, so it can still receive later callbacks.
     */
    override fun onAdDisplayFailed(ad: MaxAd, maxError: MaxError) {
        Log.e("gambi appOpenAd", "openAdsListener onAdDisplayFailed")
        if (openAdsListener != null) {
            openAdsListener!!.onError()
        }
        fetchAd()
    }
}
