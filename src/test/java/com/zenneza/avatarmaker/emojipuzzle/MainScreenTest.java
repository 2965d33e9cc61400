/*
 * Drives MainActivity through its two tabs, the buttons that open other screens, the offline
 * popup, the back button, the rating and feedback dialogs, and the AppLovin interstitial helper.
 * launch builds the activity and idles, so pager fragments and dialogs shown at start exist before
 * anything is asserted. assertOpens clicks a button and checks that exactly one matching activity
 * was started. field reads the private dialogs held by the activity so their buttons can be
 * pressed directly.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MainViewPagerAdapter;
import com.zenneza.avatarmaker.emojipuzzle.fragment.CommunityFragment;
import com.zenneza.avatarmaker.emojipuzzle.fragment.RecommendFragment;
import com.zenneza.avatarmaker.emojipuzzle.librate.RatingDialog;
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, the maker and text screens, and rating and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * The device is online by default, so the no-internet layout must be hidden.
     */
    @Test
    public void showsBothTabsAndHidesTheNoInternetLayoutWhenOnline() {
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tab_main);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Community", tabs.getTabAt(0).getText().toString());
        assertEquals("Recommend", tabs.getTabAt(1).getText().toString());
        MainViewPagerAdapter pages = (MainViewPagerAdapter) ((ViewPager2) main.findViewById(R.id.vp_main)).getAdapter();
        assertTrue(pages.map.get(0) instanceof CommunityFragment);
        ((ViewPager2) main.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        idle();
        assertTrue(pages.map.get(1) instanceof RecommendFragment);
        assertEquals(View.GONE, main.findViewById(R.id.no_internet_layout).getVisibility());
    }

    /**
     * Each button must start its own activity exactly once. The maker button also shows the static
     * loading dialog, which ActivityZenneZa closes when it is set up with the same intent.
     */
    @Test
    public void eachButtonOpensItsScreenOnce() {
        MainActivity main = launch();
        assertOpens(main, R.id.btnMyEmoji, ActivityAlbum.class);
        assertOpens(main, R.id.btnPackEmoji, EmojiPackActivity.class);
        assertOpens(main, R.id.imgTextInEmoji, EmojiShopActivity.class);
        assertOpens(main, R.id.linear_layout_add_to_whatsapp, MyPackActivity.class);

        Intent maker = assertOpens(main, R.id.btnEmojiMacker, ActivityZenneZa.class);
        assertTrue(MainActivity.dialogLoading.isShowing());
        Robolectric.buildActivity(ActivityZenneZa.class, maker).setup();
        assertFalse("the maker closes the loading dialog", MainActivity.dialogLoading.isShowing());
        // Building EmojiShopActivity only checks that it sets up without throwing.
        Robolectric.buildActivity(EmojiShopActivity.class).setup();
    }

    @Test
    public void offlineTapsShowThePopupInsteadOfAScreen() {
        // A null active network makes the app treat the device as offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        // The dialog showing at an offline launch is dismissed, so the next getLatestDialog
        // returns the popup from the tap.
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.btnEmojiMacker).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(popup.findViewById(R.id.btn_turn_on_internet));
        // No screen is started while offline.
        assertNull(shadowOf(main).getNextStartedActivity());
        popup.findViewById(R.id.btn_turn_on_internet).performClick();
        // The turn-on-internet button closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void backOpensTheExitScreen() {
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals(BeforeExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * A rating of 3 leads to the feedback dialog, where a non-empty message starts an intent. A
     * rating of 5 opens a view intent whose data contains this package name and sets rate_app_diy
     * in preferences.
     */
    @Test
    public void lowRatingAsksForFeedbackAndHighRatingOpensTheStore() throws Exception {
        MainActivity main = launch();
        // Both dialogs are private fields of MainActivity and are read by reflection.
        RatingDialog rating = (RatingDialog) field(main, "mRatingDialog");
        Dialog feedback = (Dialog) field(main, "feedbackDialog");

        rating.showDialog(false, main);
        ((RatingBar) rating.findViewById(R.id.rotationratingbar_main)).setRating(3);
        rating.findViewById(R.id.btnSubmit).performClick();
        assertTrue(feedback.isShowing());
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Submitting an empty message starts nothing.
        assertNull("empty feedback is not sent", shadowOf(main).getNextStartedActivity());
        feedback.show();
        ((EditText) feedback.findViewById(R.id.edtFeedback)).setText("More cats");
        feedback.findViewById(R.id.btnSubmit).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertNotNull(mail);

        rating.showDialog(false, main);
        ((RatingBar) rating.findViewById(R.id.rotationratingbar_main)).setRating(5);
        rating.findViewById(R.id.btnSubmit).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(app.getPackageName()));
        // The flag recording the rating is kept in the name_share preferences.
        assertTrue(main.getSharedPreferences("name_share", 0).getBoolean("rate_app_diy", false));
    }

    /**
     * Showing an interstitial when none is loaded must create the static ad object and begin a
     * load rather than fail.
     */
    @Test
    public void applovinInterstitialShowWithNoneLoadedStartsALoad() {
        MainActivity main = launch();
        AdsUtils.interstitialAdApplovin = null;
        new AdsUtils(main).showAdsinterstitialAdApplovin(main);
        assertNotNull(AdsUtils.interstitialAdApplovin);
    }

    /**
     * Returns the started intent so the caller can launch that screen with it.
     */
    private static Intent assertOpens(MainActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A second poll that returns null shows one tap started only one activity.
        assertNull("opened once", shadowOf(main).getNextStartedActivity());
        return started;
    }

    /**
     * Uses the owner's runtime class, so only fields declared on that class itself are found, not
     * inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
