/*
 * Runs the home screen: a fullscreen activity that wires the menu buttons, a two-tab pager of
 * community and recommended content, rating and feedback dialogs, and network-aware ad loading.
 * onCreate builds the ad helpers, then the views through findViews, then calls checkInternet and
 * registers two broadcast receivers that call checkInternet again on each connectivity or Wi-Fi
 * state change; onDestroy unregisters them. Three menu buttons first require a connection, then
 * show an AppLovin interstitial if one is ready or otherwise an AdMob one, and open their target
 * screen from the ad callback. Interstitials live in static fields of AdsUtils, so every instance
 * of this screen shares and reloads the same ad objects.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.adfly.sdk.interactive.InteractiveAdView;
import com.ads.control.admob.Admob;
import com.ads.control.ads.wrapper.ApRewardAd;
import com.ads.control.applovin.AppLovin;
import com.ads.control.funtion.AdCallback;
import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MainViewPagerAdapter;
import com.zenneza.avatarmaker.emojipuzzle.dialog.DialogLoading;
import com.zenneza.avatarmaker.emojipuzzle.fragment.CommunityFragment;
import com.zenneza.avatarmaker.emojipuzzle.fragment.RecommendFragment;
import com.zenneza.avatarmaker.emojipuzzle.librate.FeedbackDialog;
import com.zenneza.avatarmaker.emojipuzzle.librate.RatingDialog;
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils;
import com.zenneza.avatarmaker.emojipuzzle.ultis.Constant;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import java.io.File;
import java.util.Random;

/**
 * Handles its own button clicks in onClick, dispatching on the clicked view's id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivityTag";
    private static final String link = "com.zenneza.avatarmaker.emojipuzzle";
    private SharedPreferences sharedPreferences;
    private RatingDialog mRatingDialog;
    public static String mainPath;
    private FeedbackDialog feedbackDialog;
    private UltilsMethod ultilsMethod;
    /**
     * Set in findViews to this same activity, so it refers to the same object as
     * MainActivity.this.
     */
    Activity context;
    private AdView mPublisherAdView;
    private ApRewardAd rewardAd;
    // admob ads unified native
    private NativeAd unifiedNativeAd;
    private int layoutNativeCustom;
    private MainViewPagerAdapter viewPagerAdapter;
    private ViewPager2 viewPager2;
    private TabLayout mTabLayout;
    /**
     * Public and static, so the loading dialog shown before the btnEmojiMacker interstitial is
     * reachable outside this instance; each such click replaces it with a new dialog.
     */
    public static DialogLoading dialogLoading;
    /**
     * Created in onCreate and replaced in checkInternet each time the device is online; the ads it
     * loads sit in static AdsUtils fields, so replacing the instance keeps them.
     */
    private AdsUtils adsUtils;
    /**
     * Registered together in listenToInternet and unregistered in onDestroy; kept as fields so the
     * same instances can be passed to unregisterReceiver.
     */
    private BroadcastReceiver connectivityReceiver, wifiReceiver;

    /**
     * Must run before checkInternet, which reads viewPagerAdapter; it also creates
     * sharedPreferences and the two dialogs that onResume, the rating listener and
     * savePicture_afterAd depend on.
     */
    private void findViews()
    {
        context = this;

        findViewById(R.id.btnEmojiMacker).setOnClickListener(this);
        findViewById(R.id.btnMyEmoji).setOnClickListener(this);
        findViewById(R.id.btnPackEmoji).setOnClickListener(this);
        findViewById(R.id.imgTextInEmoji).setOnClickListener(this);
        findViewById(R.id.linear_layout_add_to_whatsapp).setOnClickListener(this);

        viewPager2 = findViewById(R.id.vp_main);
        mTabLayout = findViewById(R.id.tab_main);

        viewPagerAdapter = new MainViewPagerAdapter(this);

        viewPager2.setAdapter(viewPagerAdapter);
        // disable scroll on viewpage2
        viewPager2.setUserInputEnabled(false);

        // Position 0 is labelled Community and 1 Recommend, matching the fragment casts in
        // checkInternet; any other position would keep an empty label.
        new TabLayoutMediator(mTabLayout, viewPager2, (tab, position) -> {
            switch (position) {

                case 0:
                    tab.setText("Community");
                    break;
                case 1:
                    tab.setText("Recommend");
                    break;
            }
        }).attach();

        // This private preferences file holds rate_app_diy, number_saved and from_smileys for the
        // whole screen.
        sharedPreferences = getSharedPreferences("name_share",MODE_PRIVATE);

        setupRateDialog();
    }

    /**
     * Builds both dialogs and their listeners; low ratings are handed to feedbackDialog, which is
     * assigned further down in this method before the rating dialog can be shown and submitted.
     */
    private void setupRateDialog(){
        mRatingDialog = new RatingDialog(MainActivity.this);
        mRatingDialog.setRatingDialogListener(new RatingDialog.RatingDialogInterFace() {
            @Override
            public void onRatingChanged(float rating) {
            }

            @Override
            public void onSubmit(float rating, boolean close) {
                // Ratings of 3 or less open the feedback form; a 4, for example, opens the store
                // through UltilsMethod and sets rate_app_diy, which stops savePicture_afterAd from
                // prompting again.
                if (rating <= 3) {
                    feedbackDialog.showDialog(false, MainActivity.this);
                } else {
                    ultilsMethod.rateApp(MainActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("rate_app_diy",true);
                    editor.apply();
                }
            }

            @Override
            public void maybe() {
            }

            @Override
            public void onDismiss() {
            }
        });

        feedbackDialog = new FeedbackDialog(MainActivity.this);
        feedbackDialog.setFeedbackDialogListener(new FeedbackDialog.FeedbackDialogInterFace() {
            @Override
            public void onSubmit(String txt_feedback, boolean close) {
                // Only an exactly empty string is skipped; text made of spaces is still sent.
                if (!txt_feedback.equalsIgnoreCase("")) {
                    ultilsMethod.sendFeedback(MainActivity.this,txt_feedback);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        ultilsMethod = new UltilsMethod(MainActivity.this);
        Bundle bundleAnalytics = new Bundle();

        // Logs whether the device is online at launch and shows the no-internet popup when it is
        // not; setup continues in both cases.
        adsUtils = new AdsUtils(this);
        if(adsUtils.isConnected()){
            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("internet_on", bundleAnalytics);
        }else{
            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("internet_off", bundleAnalytics);

            adsUtils.popUpNoInternet();
        }

        // Each interstitial is loaded only when its static slot is empty, so a new instance of
        // this screen reuses an ad loaded earlier.
        if(AdsUtils.mInterstitialAd==null){
            adsUtils.loadAdInterstitials();
        }

        if(AdsUtils.interstitialAdApplovin==null){
            adsUtils.loadAdsinterstitialApplovin();
        }

        // Reward ads are prepared here; the AppLovin one is stored in the static
        // AdsUtils.maxReward, where any code can read it.
        Admob.getInstance().initRewardAds(MainActivity.this, getString(R.string.reward_ad_unit_id));
        AdsUtils.maxReward = AppLovin.getInstance().getRewardAd(this, getString(R.string.applovin_rw));

        final InteractiveAdView interactiveAdView = findViewById(R.id.tnteractive);
        interactiveAdView.showAd( false,"5362");

        // Order matters: findViews creates viewPagerAdapter and ultilsMethod was created above,
        // and checkInternet reads both.
        findViews();

        checkInternet();

        listenToInternet();
    }

    /**
     * Both receivers just re-run checkInternet, so every connectivity or Wi-Fi state broadcast
     * refreshes the fragments and may start ad loading.
     */
    private void listenToInternet() {
        registerReceiver(connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "receiver");
                String action = intent.getAction();

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                  checkInternet();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d(TAG, "receiver");
                checkInternet();
            }
        }, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    /**
     * Refreshes the offline view and, when online, restores ads; the GIF from the assets folder is
     * loaded into the no-internet image on each call, online or not.
     */
    private void checkInternet(){
        Glide
                .with(getApplicationContext())
                .load(Uri.parse("file:///android_asset/Dinosaur.gif"))
                .into((ImageView) findViewById(R.id.iv_no_internet));

        // map.get returns null for a position with no stored fragment, so each forward of
        // checkInternet below is guarded by a null check.
        CommunityFragment communityFrag = (CommunityFragment) viewPagerAdapter.map.get(0);
        RecommendFragment recommendFrag = (RecommendFragment) viewPagerAdapter.map.get(1);

        if(communityFrag!=null){
            communityFrag.checkInternet();
        }

        if(recommendFrag!=null){
            recommendFrag.checkInternet();
        }

        if(!ultilsMethod.isInternetConnection(MainActivity.this)){

        }else{
            // Online: hide the offline layout, then build a fresh AdsUtils and fill whichever
            // static interstitial slot is empty.
            findViewById(R.id.no_internet_layout).setVisibility(View.GONE);
            adsUtils  =  new AdsUtils(this);
            if(AdsUtils.mInterstitialAd==null){
                adsUtils.loadAdInterstitials();
            }

            if(AdsUtils.interstitialAdApplovin==null){
                adsUtils.loadAdsinterstitialApplovin();
            }
        }
    }
    /**
     * Creates the DCIM/Emoji Maker folder under external storage when it is missing; any exception
     * is printed and swallowed, so the caller gets no signal either way.
     */
    public void createEmojiAlbum() {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "DCIM/Emoji Maker");
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The ad-gated buttons share one pattern: check the connection and stop with a popup if
     * offline, use a ready AppLovin interstitial if there is one, otherwise request AppLovin for
     * next time and show the AdMob interstitial, then open the target screen from the ad callback.
     */
    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();

        switch (view.getId())
        {
            case R.id.btnEmojiMacker :
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("btnEmojiMacker", bundle);

                // When offline, the break leaves the switch before the loading dialog or any ad,
                // so only the popup appears.
                if(adsUtils.isConnected()){
                    FirebaseAnalytics.getInstance(MainActivity.this).logEvent("internet_on", bundle);
                }else{
                    adsUtils.popUpNoInternet();
                    break;
                }

                // Only this button shows the loading dialog, replacing whatever the static field
                // held before.
                dialogLoading = new DialogLoading(this,"Loading...");
                dialogLoading.show();

                // AppLovin is used only when its ad exists and reports ready; in every other case
                // control goes to the AdMob branch.
                if(AdsUtils.interstitialAdApplovin!=null&&
                        AdsUtils.interstitialAdApplovin.isReady()) {
                    Log.e("AppLovin","showAdsInterstitiaAd applovin");
                    // Navigation waits for onAdClosed, and the AppLovin ad is reloaded right after
                    // the next screen starts, so a later click can find a fresh ad.
                    AppLovin.getInstance().forceShowInterstitial(this, AdsUtils.interstitialAdApplovin, new AdCallback(){
                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();

                            Log.e("AppLovin","showAdsInterstitiaAd applovin onAdClosed");
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close", bundle);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close_applovin", bundle);
                            //if interstitial ad is closed
                            Log.d("Gambi",  "onAdClosed");
                            Intent intent = new Intent(MainActivity.this, ActivityZenneZa.class);
                            startActivity(intent);
                            adsUtils.loadAdsinterstitialApplovin();
                        }
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    },false);

                }else{
                    Log.e("AppLovin","showAdsInterstitiaAd admob");
                    // The AppLovin ad is requested here, before AdMob is shown, so it may be ready
                    // by the next click.
                    adsUtils.loadAdsinterstitialApplovin();
                    // The next screen is started from onNextAction and from onAdClosed; only
                    // onAdClosed also reloads the AdMob interstitial.
                    Admob.getInstance().forceShowInterstitial(MainActivity.this, AdsUtils.mInterstitialAd, new AdCallback() {
                        @Override
                        public void onNextAction() {
                            super.onNextAction();

                            Log.e("AppLovin","showAdsInterstitiaAd admob onNextAction");
                            Intent intent = new Intent(MainActivity.this, ActivityZenneZa.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close", bundle);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close_admob", bundle);
                            Log.d("Gambi",  "onAdClosed");
                            Intent intent = new Intent(MainActivity.this, ActivityZenneZa.class);
                            startActivity(intent);
                            adsUtils.loadAdInterstitials();
                        }
                    });
                }

                break;
            // Opens the store listing through rateApp rather than showing an ad.
            case R.id.imgAds:
                rateApp();
                break;
            // Same connectivity check and ad flow as btnEmojiMacker, but without the loading
            // dialog, and it ends in ActivityAlbum.
            case R.id.btnMyEmoji:
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("btnMyEmoji", bundle);
                if(adsUtils.isConnected()){
                }else{
                    adsUtils.popUpNoInternet();
                    break;
                }

                if(AdsUtils.interstitialAdApplovin!=null&&
                        AdsUtils.interstitialAdApplovin.isReady()){
                    Log.e("AppLovin","showAdsInterstitiaAd applovin");
                    AppLovin.getInstance().forceShowInterstitial(this, AdsUtils.interstitialAdApplovin, new AdCallback(){
                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();

                            Log.e("AppLovin","showAdsInterstitiaAd applovin onAdClosed");
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close", bundle);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close_applovin", bundle);
                            //if interstitial ad is closed
                            Log.d("Gambi",  "onAdClosed");
                            Intent intent = new Intent(MainActivity.this, ActivityAlbum.class);
                            startActivity(intent);
                            adsUtils.loadAdsinterstitialApplovin();
                        }
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    },false);

                }else{
                    adsUtils.loadAdsinterstitialApplovin();
                    Admob.getInstance().forceShowInterstitial(MainActivity.this, AdsUtils.mInterstitialAd, new AdCallback() {
                        @Override
                        public void onNextAction() {
                            super.onNextAction();

                            Log.e("AppLovin","showAdsInterstitiaAd admob onNextAction");
                            Intent intent = new Intent(MainActivity.this, ActivityAlbum.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close", bundle);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close_admob", bundle);

                            //if interstitial ad is closed
                            Log.d("Gambi",  "onAdClosed");
                            Intent intent = new Intent(MainActivity.this, ActivityAlbum.class);
                            startActivity(intent);
                            adsUtils.loadAdInterstitials();
                        }
                    });
                }

                break;
            // The pack screen needs only a connection: there is no ad and no analytics event on
            // this path.
            case R.id.btnPackEmoji:
                if(adsUtils.isConnected()){
                    startActivity(new Intent(MainActivity.this, EmojiPackActivity.class));
                }else{
                    adsUtils.popUpNoInternet();
                }

                break;
            // Same ad flow as btnMyEmoji, ending in EmojiShopActivity after the event is logged.
            case R.id.imgTextInEmoji :
                FirebaseAnalytics.getInstance(MainActivity.this).logEvent("imgTextInEmoji", bundle);
                if(adsUtils.isConnected()){
                }else{
                    adsUtils.popUpNoInternet();
                    break;
                }

                if(AdsUtils.interstitialAdApplovin!=null&&
                        AdsUtils.interstitialAdApplovin.isReady()){
                    Log.e("AppLovin","showAdsInterstitiaAd applovin");
                    AppLovin.getInstance().forceShowInterstitial(this, AdsUtils.interstitialAdApplovin, new AdCallback(){
                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();

                            Log.e("AppLovin","showAdsInterstitiaAd applovin onAdClosed");
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close", bundle);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close_applovin", bundle);
                            //if interstitial ad is closed
                            Log.d("Gambi",  "onAdClosed");
                            startActivity(new Intent(MainActivity.this, EmojiShopActivity.class));
                            adsUtils.loadAdsinterstitialApplovin();
                        }
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    },false);

                }else{
                    adsUtils.loadAdsinterstitialApplovin();
                    Admob.getInstance().forceShowInterstitial(MainActivity.this, AdsUtils.mInterstitialAd, new AdCallback() {
                        @Override
                        public void onNextAction() {
                            super.onNextAction();

                            Log.e("AppLovin","showAdsInterstitiaAd admob onNextAction");
                            startActivity(new Intent(MainActivity.this, EmojiShopActivity.class));
                        }

                        @Override
                        public void onAdClosed() {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close", bundle);
                            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("ad_interstitial_close_admob", bundle);

                            //if interstitial ad is closed
                            Log.d("Gambi",  "onAdClosed");
                            startActivity(new Intent(MainActivity.this, EmojiShopActivity.class));
                            adsUtils.loadAdInterstitials();
                        }
                    });
                }

                break;
            // Opens MyPackActivity straight away, with no connectivity check, ad or analytics
            // event.
            case R.id.linear_layout_add_to_whatsapp: {

                startActivity(new Intent(MainActivity.this, MyPackActivity.class));
            }
            break;

        }
    }

    /**
     * Runs on every return to this screen: clears from_smileys and forwards the resume to
     * IronSource, paired with IronSource.onPause in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("from_smileys",false);
        editor.apply();
        IronSource.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onCreate go with this screen.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * Tries the market URI first so a store app can handle it; if none can,
     * ActivityNotFoundException falls back to the same listing on the web store.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=com.zenneza.avatarmaker.emojipuzzle");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.zenneza.avatarmaker.emojipuzzle")));
        }
    }

    /**
     * Called from the interstitial callbacks in savePicture: saves the bitmap, shows a toast,
     * bumps number_saved and asks for a rating once the count passes 5.
     */
    private void savePicture_afterAd(Bitmap bitmap){

        new UltilsMethod(this).saveBitmap(bitmap, false);
        Toast.makeText(this, "Emoji saved to your photo album, Send emoji picture from gallery to friend when you want", Toast.LENGTH_LONG).show();
        // The stored count is read, incremented and written back, then read again for the test
        // below; for example the sixth save reads 5, stores 6, and 6 > 5 shows the dialog.
        int numberSaved =  sharedPreferences.getInt("number_saved",0) + 1;
        ultilsMethod.SaveInt(sharedPreferences, "number_saved", numberSaved);

        // Every later save shows the dialog again until rate_app_diy is true, which only a rating
        // above 3 sets.
        if(sharedPreferences.getInt("number_saved",0)> 5 
                && !sharedPreferences.getBoolean("rate_app_diy",false)){
            mRatingDialog.showDialog(false,MainActivity.this);
            Random generator = new Random();
            // Title and content indexes are drawn separately from 0 or 1, so any title can pair
            // with any content; each Constant array needs at least two entries.
            mRatingDialog.changeTitle(Constant.arrTitle[generator.nextInt(2)], Constant.arrContent[generator.nextInt(2)]);
        }
    }

    /**
     * Shows the AdMob interstitial and saves from its callbacks, onNextAction or onAdClosed; only
     * onAdClosed also reloads the AdMob ad, and an exception thrown while starting the ad is
     * printed.
     */
    private void savePicture(Bitmap bitmap) {

        try {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(MainActivity.this).logEvent("savePicture", bundle);
            Admob.getInstance().forceShowInterstitial(MainActivity.this, AdsUtils.mInterstitialAd, new AdCallback() {
                @Override
                public void onNextAction() {
                    super.onNextAction();

                    Log.e("AppLovin","showAdsInterstitiaAd admob onNextAction");
                    savePicture_afterAd(bitmap);
                }

                @Override
                public void onAdClosed() {
                    //if interstitial ad is closed
                    Log.d("Gambi",  "onAdClosed");
                    savePicture_afterAd(bitmap);
                    adsUtils.loadAdInterstitials();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNativeExit() {
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }
    /**
     * Opens BeforeExitActivity first, then passes the back press on to the default handling.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(MainActivity.this,BeforeExitActivity.class));
        super.onBackPressed();
    }
}
