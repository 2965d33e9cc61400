/*
 * Shows a full-screen splash, logs an analytics event, then after three seconds registers a
 * listener on the application's app-open ad manager. A loaded app-open ad is shown at once, and
 * closing it opens MainActivity; an error falls back to a splash interstitial through AperoAd,
 * whose adCallback also leads to MainActivity. While waiting, it starts loading AdMob and AppLovin
 * interstitials into static fields of AdsUtils if none are held. show_inter shows the AppLovin ad
 * when it is ready and the AdMob one otherwise, and each close opens MainActivity and reloads that
 * network's ad.
 */
package com.zenneza.avatarmaker.emojipuzzle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.ads.control.admob.Admob
import com.ads.control.ads.AperoAd
import com.ads.control.ads.AperoAdCallback
import com.ads.control.ads.wrapper.ApAdError
import com.ads.control.ads.wrapper.ApNativeAd
import com.ads.control.applovin.AppLovin
import com.ads.control.funtion.AdCallback
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class SplashScreenActivity : AppCompatActivity() {
    private var currentActivity: Activity? = null
    private var barLoading: ProgressBar? = null
    private var adsUtils: AdsUtils? = null
    private var activity: Activity? = null
    private val TAG = "gambi"
    private var methodUltils: UltilsMethod? = null
    /**
     * Set in onCreate before the delayed listener is registered, so loadSplash, which only runs
     * from that listener's onError, always reads it initialised.
     */
    private lateinit var idAdSplash: String
    private var sharedPreferences: SharedPreferences? = null
    private var myApplication: Application? = null
    private var fullScreenContentCallback: FullScreenContentCallback? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * onAdClosed, or onNextAction when no ad shows (a failed load or a timeout), leaves the splash
     * screen. Other events are only logged.
     */
    var adCallback: AperoAdCallback = object : AperoAdCallback() {
        override fun onAdFailedToLoad(i: ApAdError?) {
            super.onAdFailedToLoad(i)
            Log.d(TAG, "onAdLoaded")
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            Log.d(TAG, "onAdLoaded")
        }

        override fun onNativeAdLoaded(nativeAd: ApNativeAd) {
            super.onNativeAdLoaded(nativeAd)
        }

        override fun onNextAction() {
            super.onNextAction()
            Log.d(TAG, "onNextAction")
            startMainActivity()
        }

        override fun onAdSplashReady() {
            super.onAdSplashReady()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            Log.d(TAG, "onAdClosed")
            startMainActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.layout_begin_activity)
        val bundle = Bundle()
        // Logged on every creation, so the notification path, which restarts this activity, logs
        // the event twice.
        mFirebaseAnalytics!!.logEvent("SplashScreen", bundle)
        idAdSplash = getString(R.string.applovin_int)

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // getDouble returns 0.0 when no fetched or default value exists for the key, so this log
        // shows 0.0 until config is available.
        Log.e("ads_type", "ads_type : " + mFirebaseRemoteConfig.getDouble("ads_type"))

        // The flag is cleared before relaunching, so the new splash instance takes the else branch
        // instead of restarting again in a loop.
        if (MyApplication.is_open_app_from_noti) {
            MyApplication.is_open_app_from_noti = false
            startActivity(Intent(this@SplashScreenActivity, SplashScreenActivity::class.java))
            finish()
        } else {
            // A Handler created on the main thread posts loadAOA back to that thread, so the
            // listener is set about 3000 ms after onCreate.
            Handler().postDelayed({ loadAOA() }, 3000)
            adsUtils = AdsUtils(this)

            // These interstitials live in static AdsUtils fields, so an ad already loaded earlier
            // in the process is kept and only empty slots start a load.
            if (AdsUtils.mInterstitialAd == null) {
                adsUtils!!.loadAdInterstitials()
            }
            if (AdsUtils.interstitialAdApplovin == null) {
                adsUtils!!.loadAdsinterstitialApplovin()
            }
        }
    }

    private fun loadAOA() {
        Log.e("appOpenAd", "appOpenAd loadAOA Kotlin")
        // The safe calls mean nothing happens if the application or its app-open manager is null;
        // no navigation callback is then set by this path.
        MyApplication.getInstance()?.appOpenManager?.setOpenAdsListener(object :
            ApplovinAppOpenManager.OpenAdsListener {
            override fun onLoaded() {
                Log.e("gambi AAAAAAAAA", "onLoaded: ")
                // Showing is asked for as soon as the load succeeds; leaving the splash waits for
                // onClosed.
                MyApplication.getInstance()?.appOpenManager?.showAdIfReady()
            }

            override fun onError() {
                Log.e("gambi AAAAAAAAA", "onError: ")
                // A failed app-open ad does not end the splash; it hands off to the splash
                // interstitial, whose adCallback does.
                loadSplash()
            }

            override fun onClosed() {
                Log.e("gambi AAAAAAAAA", "onClosed: ")
                startMainActivity()
            }
        })
    }

    fun show_inter() {
        // The AppLovin ad must be both held and ready; any other case, including a held but still
        // loading ad, falls to the AdMob branch.
        if (AdsUtils.interstitialAdApplovin != null && AdsUtils.interstitialAdApplovin.isReady()) {
            //show applovin inter
            Log.e("AppLovin", "showAdsInterstitiaAd applovin")
            AppLovin.getInstance().forceShowInterstitial(
                this,
                AdsUtils.interstitialAdApplovin, object : AdCallback() {

                    override fun onAdClicked() {
                        super.onAdClicked()
                    }

                    override fun onAdClosed() {
                        val bundle = Bundle()
                        Log.e("AppLovin", "showAdsInterstitiaAd applovin onAdClosed")
                        FirebaseAnalytics.getInstance(this@SplashScreenActivity)
                            .logEvent("ad_interstitial_close", bundle)
                        FirebaseAnalytics.getInstance(this@SplashScreenActivity)
                            .logEvent("ad_interstitial_close_applovin", bundle)

                        startMainActivity()
                        // The reload refills the shared static slot after MainActivity is started,
                        // so later screens can find a fresh ad.
                        adsUtils!!.loadAdsinterstitialApplovin()
                    }

                },
                false
            )
        } else {
            // A fresh AppLovin load is started here so a later call can prefer AppLovin again.
            adsUtils!!.loadAdsinterstitialApplovin()
            //show admob inter
            Log.e("AppLovin", "showAdsInterstitiaAd Admob")

            Admob.getInstance()
                .forceShowInterstitial(
                    this,
                    AdsUtils.mInterstitialAd,
                    object : AdCallback() {

                        override fun onAdClosed() {
                            val bundle = Bundle()
                            FirebaseAnalytics.getInstance(this@SplashScreenActivity)
                                .logEvent("ad_interstitial_close", bundle)
                            FirebaseAnalytics.getInstance(this@SplashScreenActivity)
                                .logEvent("ad_interstitial_close_admob", bundle)

                            startMainActivity()
                            // Mirrors the AppLovin branch: navigate first, then refill the shared
                            // AdMob interstitial slot.
                            adsUtils!!.loadAdInterstitials()
                        }
                    })
        }
    }

    private fun loadSplash() {
        Log.d(TAG, "onCreate: show splash ads")
        // Closing this ad, or going on without one, reaches MainActivity through adCallback.
        AperoAd.getInstance().loadSplashInterstitialAds(
            this,
            idAdSplash,
            20000,
            5000,
            true, adCallback
        )
    }

    fun startMainActivity() {
        // Finishing right after starting MainActivity removes the splash from the back stack, so
        // Back from MainActivity does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        private var isShowAds = false
        private val startActivity = false

    }
}
