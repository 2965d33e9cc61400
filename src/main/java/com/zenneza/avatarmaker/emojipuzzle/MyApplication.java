/*
 * Sets up process-wide services once when the app process starts: multidex in attachBaseContext,
 * then in onCreate a notification channel, the upload service and its global observer, Firebase
 * Analytics and Remote Config, app-open ad rules, OneSignal push handling, MMKV and Hawk storage,
 * and the ad SDKs. The order in onCreate matters at least for the upload service, which is given
 * the channel id created just before it. Static fields hold state that any code in the process can
 * read, such as the singleton returned by getInstance and the flag set when a push notification
 * with extra data opened the app.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.adfly.sdk.core.AdFlySdk;
import com.adfly.sdk.core.SdkConfiguration;
import com.adfly.sdk.core.SdkInitializationListener;
import com.ads.control.admob.Admob;
import com.ads.control.admob.AppOpenManager;
import com.ads.control.ads.AperoAd;
import com.ads.control.application.AdsMultiDexApplication;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.GlobalUploadObserve;
import com.google.android.gms.ads.AdActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.observer.request.GlobalRequestObserver;

import org.json.JSONObject;

public class MyApplication extends AdsMultiDexApplication {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    public static Activity currentActivity = null;
    public static List<Bitmap> newEmoji = new ArrayList<>();
    public static final String ROOT_EMOJI_URL = "https://cdn3.emoji.gg/emojis/";
    public static boolean startingApp = false;
    /**
     * Set in onCreate on the first call only, so getInstance returns null to anything that runs
     * before Application.onCreate.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Built near the end of onCreate, after initAds, so it is null until then.
     */
    public ApplovinAppOpenManager appOpenManager = null;

    /**
     * Fills the shared ad config, including the test device list, before passing it to AperoAd
     * init; it runs from onCreate after push and storage setup. Interstitials are set not to open
     * an activity after they show.
     */
    private void initAds() {
        aperoAdConfig.setMediationProvider(1);
        aperoAdConfig.enableAdjust("", "");
        listTestDevice.add("8B0AF49E0D654C2357CE2D3D6B2D1D63");
        listTestDevice.add("E90928F94483A2F3811C7F900E01D597");
        aperoAdConfig.setListDeviceTest(listTestDevice);
        AperoAd.getInstance().init(this, aperoAdConfig, false);
        Admob.getInstance().setOpenActivityAfterShowInterAds(false);
    }

    /**
     * The upload service and its notifications use this id as their notification channel.
     */
    public static final String notificationChannelID = "123456";

    /**
     * Set to true by the OneSignal open handler when the tapped notification carries additional
     * data; nothing here resets it, so it stays true for the rest of the process.
     */
    public static boolean is_open_app_from_noti = false;
    /**
     * Called from onCreate before UploadServiceConfig.initialize so the channel id given to the
     * upload service exists; calling it again on each launch with the same id does not add a
     * second channel.
     */
    public void createNotificationChannel() {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannelID, "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load on Android versions without native multidex.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/zenneza/avatarmaker/emojipuzzle/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        createNotificationChannel();

        // The channel is created on the line before, so upload notifications have a channel to
        // post to.
        UploadServiceConfig.initialize(this, notificationChannelID, false);
        // Constructing the observer is what hooks GlobalUploadObserve into upload events.
        new GlobalRequestObserver(this, new GlobalUploadObserve());


        // Keeps the first instance; a later onCreate on another object would not replace it.
        if (instance == null) {
            instance = this;
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 3600 second (one hour) minimum fetch interval means fetchAndActivate reuses cached
        // values when the last fetch was less than an hour ago.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from the XML resource apply until a fetched config is activated;
        // fetchAndActivate runs asynchronously and its result is not awaited here, so values read
        // early may still be the defaults.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.fetchAndActivate();



        Admob.getInstance().setFan(true);
        Admob.getInstance().setAppLovin(true);
        Admob.getInstance().setColony(true);
        // App-resume ads are enabled globally, then suppressed for the splash screen and for the
        // ad activity itself, so no app-open ad appears over those screens.
        AppOpenManager.getInstance().enableAppResume();
        AppOpenManager.getInstance().disableAppResumeWithActivity(SplashScreenActivity.class);
        AppOpenManager.getInstance().disableAppResumeWithActivity(AdActivity.class);


        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        Log.d("OneSignal", "OneSignal ID: " + OneSignal.getDeviceState().getUserId());
        // MMKV must be initialized before MMKV.defaultMMKV is used, which MyPackActivity does in a
        // field initializer; the returned root directory is only printed.
        String root = MMKV.initialize(this);
        System.out.println("mmkv root: " + root);
        // The sticker pack list for WhatsApp is kept in Hawk by the pack screens and the provider.
        Hawk.init(this).build();
        // Handle opened notification
        OneSignal.setNotificationOpenedHandler(
                new OneSignal.OSNotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenedResult result) {
                        OSNotification notification = result.getNotification();
                        JSONObject data = notification.getAdditionalData();
                        Log.i("OneSignalExample", "Notification Data: " + data);

                        // Notifications without additional data leave the flag unchanged.
                        if (data != null) {
                            is_open_app_from_noti = true;
                        }

                    }
                });

        // Ad SDK setup runs last in onCreate; the AdFly listener only logs when its initialization
        // finishes.
        initAds();
          appOpenManager = new ApplovinAppOpenManager(this);
        AdFlySdk.initialize(this, new SdkConfiguration.Builder()
                .appKey("YOUR_ADFLY_APP_KEY")
                .appSecret("YOUR_ADFLY_APP_SECRET")
                .build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.e("AdFlySdk", "onInitializationFinished");
            }
        });


    }


}
