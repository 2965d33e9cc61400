/*
 * Exit screen that logs a before_exit analytics event and makes sure a load has been requested for
 * both shared interstitials, the AdMob one and the AppLovin one. It then shows the AppLovin
 * interstitial if that one is ready, and otherwise passes the AdMob one to
 * Admob.forceShowInterstitial. Every completion path calls startApp, which finishes the activity
 * three seconds later. Back presses are swallowed, so the screen closes only through the ad flow.
 */
package com.zenneza.avatarmaker.emojipuzzle

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.ads.control.admob.Admob
import com.ads.control.applovin.AppLovin
import com.ads.control.funtion.AdCallback
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils
import com.google.firebase.analytics.FirebaseAnalytics

class BeforeExitActivity : AppCompatActivity() {

    private lateinit var adsUtils: AdsUtils
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_before_exit)
        val bundle = Bundle()
        FirebaseAnalytics.getInstance(this@BeforeExitActivity).logEvent("before_exit", bundle)
        adsUtils = AdsUtils(this)
        // The interstitials live in static fields of AdsUtils that other screens share, so a load
        // is requested only when a slot is empty.
        if (AdsUtils.mInterstitialAd == null) {
            adsUtils.loadAdInterstitials()
        }
        if (AdsUtils.interstitialAdApplovin == null) {
            adsUtils.loadAdsinterstitialApplovin()
        }
        // The AppLovin ad is shown only when it exists and reports isReady; every other case goes
        // to the AdMob path.
        if (AdsUtils.interstitialAdApplovin != null && AdsUtils.interstitialAdApplovin.isReady){
            Log.e("AppLovin", "showAdsInterstitiaAd applovin")
            AppLovin.getInstance().forceShowInterstitial(this@BeforeExitActivity, AdsUtils.interstitialAdApplovin, object : AdCallback() {
                override fun onAdClosed() {
                    val bundle1 = Bundle()
                    Log.e("AppLovin", "showAdsInterstitiaAd applovin onAdClosed")
                    // Two events are logged: a generic close and a network-specific one.
                    FirebaseAnalytics.getInstance(
                        this@BeforeExitActivity
                    ).logEvent("ad_interstitial_close", bundle1)
                    FirebaseAnalytics.getInstance(
                        this@BeforeExitActivity
                    ).logEvent("ad_interstitial_close_applovin", bundle1)
                    Log.d("Gambi", "onAdClosed")
                    startApp()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

            },false)
        }else{
            Log.e("AppLovin", "showAdsInterstitiaAd admob")
            Admob.getInstance()
                .forceShowInterstitial(this@BeforeExitActivity, AdsUtils.mInterstitialAd, object : AdCallback() {
                    // Both onNextAction and onAdClosed call startApp, so each can start its own
                    // 3-second timer.
                    override fun onNextAction() {
                        super.onNextAction()
                        startApp()
                    }

                    override fun onAdClosed() {
                        val bundle1 = Bundle()
                        FirebaseAnalytics.getInstance(
                            this@BeforeExitActivity
                        ).logEvent("ad_interstitial_close", bundle1)
                        FirebaseAnalytics.getInstance(
                            this@BeforeExitActivity
                        ).logEvent("ad_interstitial_close_admob", bundle1)
                        Log.d("Gambi", "onAdClosed")
                        startApp()
                    }
                })
        }

    }

    /**
     * Finishes this activity 3000 ms after the call; the 1000 ms ticks do nothing.
     */
    private fun startApp() {
        object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                finish() // Đóng BeforeExitActivity
            }
        }.start()
    }

    /**
     * Not calling super stops the system back action from finishing the activity, so it closes
     * only through startApp.
     */
    override fun onBackPressed() {
        // Back is ignored on this screen
    }
}
