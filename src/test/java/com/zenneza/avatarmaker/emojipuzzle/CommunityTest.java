/*
 * Drives the Community tab of MainActivity and the ActivityComplete screen against a local server
 * seeded by serve25, which stores 25 PNGs whose red channel equals their index, so any saved or
 * shared image can be traced back to the grid position it came from. assertPages checks the paging
 * sequence, and tap opens the emoji dialog. assertDownloadSaves and assertShares compare album and
 * cache files against that red value. Private state such as the fragment's items and the refresh
 * listener is read through field by reflection, and background work is awaited with waitUntil and
 * idle before each assertion.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.onesignal.OneSignal;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MainViewPagerAdapter;
import com.zenneza.avatarmaker.emojipuzzle.fragment.CommunityFragment;
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UploadUtil;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Community tab with its emoji dialog, and the complete screen. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTest {

    /** Starts the server on 25 published emojis, emoji i coloured (i, 0, 0). */
    private File serve25() throws Exception {
        // This folder is the server's upload store; it is returned so tests can add or delete
        // files in it directly.
        File store = tmp.newFolder("store");
        for (int i = 0; i < 25; i++) {
            // The names e00 to e24 keep the files in index order, and the last-modified times rise
            // with the index: e00 gets 1,000,000 ms and e24 gets 25,000,000 ms. A red value of i
            // lets later checks map a decoded pixel back to position i.
            png(store, String.format("e%02d.png", i), new Color(i, 0, 0)).setLastModified(1_000_000L * (i + 1));
        }
        startServer(tmp.newFolder("images"), store);
        return store;
    }

    /**
     * Idles first so page 0 of the main pager has been created and put in the adapter's map before
     * it is read.
     */
    private static CommunityFragment community(MainActivity main) {
        idle();
        return (CommunityFragment) ((MainViewPagerAdapter) ((ViewPager2) main.findViewById(R.id.vp_main)).getAdapter()).map.get(0);
    }

    /**
     * Counts the adapter's items, which is how many emojis have been loaded, not how many views
     * are on screen.
     */
    private static int shown(RecyclerView grid) {
        return grid.getAdapter().getItemCount();
    }

    /** Scrolls to the last shown emoji and returns how many are shown then. */
    private static int scrollToEnd(RecyclerView grid) {
        // With 10 shown, this scrolls to position 9, the last loaded item, which is what makes the
        // grid ask for the next page.
        grid.scrollToPosition(shown(grid) - 1);
        idle();
        return shown(grid);
    }

    /** Shows the first page, then pages 10 more per scroll to the end, never past the server's list. */
    private static void assertPages(RecyclerView grid, int total) {
        // Waits for the first load before checking exact counts; idle then lets any follow-up work
        // settle.
        waitUntil("the first page", () -> shown(grid) > 0);
        idle();
        assertEquals("one page before any scroll", 10, shown(grid));
        // For 25 items the sequence is 10, then 20, then 25, then 25 again; for 26 items the last
        // two calls give 26. The third scroll shows a short final page is taken as is, and the
        // fourth shows that nothing more is added.
        assertEquals(20, scrollToEnd(grid));
        assertEquals(total, scrollToEnd(grid));
        assertEquals("nothing past the end", total, scrollToEnd(grid));
    }

    private static Dialog tap(RecyclerView grid, int position) {
        // Needs a laid-out holder at that position, so callers scroll back first if the grid has
        // moved.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pager vp_market inside the dialog confirms it is the emoji dialog and not some other
        // one.
        assertNotNull(dialog.findViewById(R.id.vp_market));
        return dialog;
    }

    /** Taps download and checks the tapped emoji (red value = position) lands in the album. */
    private static void assertDownloadSaves(Dialog dialog, int position) {
        // The album count before the tap lets the wait detect exactly one new file.
        int before = count(album());
        dialog.findViewById(R.id.download_vp).performClick();
        waitUntil("the saved emoji", () -> count(album()) == before + 1);
        File[] saved = album().listFiles();
        // Sorting by name puts the new file at index before, which holds only while its name sorts
        // after every file already there.
        Arrays.sort(saved);
        // Pixel (0, 0) is decoded and its red channel compared with the position, since emoji i
        // was drawn with red i.
        assertEquals(position, android.graphics.Color.red(BitmapFactory.decodeFile(saved[before].getPath()).getPixel(0, 0)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Emoji saved to your photo album"));
    }

    /** Swipes the dialog's pager to another emoji. */
    private static void swipe(Dialog dialog, int position) {
        ((ViewPager2) dialog.findViewById(R.id.vp_market)).setCurrentItem(position, false);
        // Even a switch without animation needs idle for the pager and dialog to move to the new
        // page.
        idle();
    }

    /** Taps share and checks the shown emoji (red value = position) is shared, not saved. */
    private static void assertShares(Activity activity, Dialog dialog, int position) throws Exception {
        // FileProvider keeps roots from an earlier test's cache dir; Robolectric gives each test a new one.
        ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
        // Counting the album first lets the last check prove that sharing wrote nothing there.
        int saved = count(album());
        dialog.findViewById(R.id.share_vp).performClick();
        // The share starts from background work, so the test waits until a started activity is
        // queued.
        waitUntil("the share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share arrives as a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared PNG is written to images/image.png under the cache dir; its red value tells
        // which emoji was shared.
        File shared = new File(activity.getCacheDir(), "images/image.png");
        assertEquals(position, android.graphics.Color.red(BitmapFactory.decodeFile(shared.getPath()).getPixel(0, 0)));
        assertEquals("share saves nothing to the album", saved, count(album()));
    }

    private static int count(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder, which counts as zero, so album checks work
        // before anything has been saved.
        return files == null ? 0 : files.length;
    }

    private static boolean failedFetch(String tag) {
        // A failed fetch shows only as a log line starting with "load fail" under the given tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith("load fail"));
    }

    /**
     * Calls the private listener of the SwipeRefreshLayout directly, which is the same callback a
     * pull gesture fires, so no touch has to be simulated.
     */
    private static void refresh(CommunityFragment fragment) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(fragment.getView().findViewById(R.id.refresh), SwipeRefreshLayout.class, "mListener")).onRefresh();
    }

    @SuppressWarnings("unchecked")
    private static List<DownloadEmoji> items(CommunityFragment fragment) throws Exception {
        // Reads the fragment's private backing list so tests can see each emoji's path.
        return (List<DownloadEmoji>) field(fragment, CommunityFragment.class, "items");
    }

    /**
     * Looks the field up on the given type rather than on the owner's class, so it finds fields
     * declared on a superclass, and static fields when owner is null.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Pages through all 25 emojis, then uploads a 26th through UploadUtil, which the grid shows
     * only after a pull-to-refresh.
     */
    @Test
    public void communityPagesTheServerListAndRefreshFindsANewUpload() throws Exception {
        File store = serve25();
        CommunityFragment community = community(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView grid = community.getView().findViewById(R.id.rv_emoji);
        assertPages(grid, 25);

        new UploadUtil(app).uploadJSONFile(png(tmp.newFolder("made"), "mine.png", Color.BLUE).getPath(),
                server.url() + "emoji/upload_emoji.php");
        // Waiting on the store rather than the grid shows the upload has reached the server before
        // the grid is checked.
        waitUntil("the upload", () -> count(store) == 26);
        assertEquals("not shown before a refresh", 25, shown(grid));
        refresh(community);
        // Refresh clears the items before it refetches, so paging starts again at 10 instead of
        // appending.
        assertEquals("refresh empties the grid first", 0, shown(grid));
        assertPages(grid, 26);
        // The upload is expected last, as item 25 behind the 25 seeded files, with a path showing
        // it was stored under emoji/files with a numbered name.
        String newest = items(community).get(25).getPath();
        assertTrue(newest, newest.matches(".*/emoji/files/emoji\\d+\\.png"));
    }

    /**
     * A single dialog covers liking, downloading, sharing and a failed download, with the pager
     * moved between emojis.
     */
    @Test
    public void communityDialogLikesDownloadsAndShares() throws Exception {
        File store = serve25();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = community(main).getView().findViewById(R.id.rv_emoji);
        waitUntil("the first page", () -> shown(grid) == 10);
        Dialog dialog = tap(grid, 3);
        // The dialog's pager opens on the tapped position.
        assertEquals(3, ((ViewPager2) dialog.findViewById(R.id.vp_market)).getCurrentItem());

        // Seeding the count at 4 makes the two taps below show that the count is incremented, not
        // reset: 4 becomes 6.
        main.getSharedPreferences("name_share", 0).edit().putInt("number_like", 4).commit();
        dialog.findViewById(R.id.like_vp).performClick();
        dialog.findViewById(R.id.like_vp).performClick();
        assertEquals(6, main.getSharedPreferences("name_share", 0).getInt("number_like", 0));
        // The same total is pushed as the OneSignal tag like_emoji, as a string.
        assertEquals("6", OneSignal.tags.get("like_emoji"));

        // Swiping to 4 before downloading checks that the download uses the page shown, not the
        // one tapped.
        swipe(dialog, 4);
        assertDownloadSaves(dialog, 4);

        assertShares(main, dialog, 4);

        // An emoji gone from the server is not reported as saved.
        swipe(dialog, 5);
        int saved = count(album());
        // Deleting the stored file named by item 5's URL makes the download of that emoji fail on
        // the server.
        assertTrue(new File(store, Uri.parse(items(community(main)).get(5).getPath()).getLastPathSegment()).delete());
        dialog.findViewById(R.id.download_vp).performClick();
        waitUntil("the failed download", () -> "Download failed!".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast comes with no new file in the album.
        assertEquals(saved, count(album()));
    }

    /**
     * ActivityComplete shows the same paged grid and dialog, plus buttons that open the album and
     * return to making emojis.
     */
    @Test
    public void completeScreenPagesDownloadsAndReturns() throws Exception {
        serve25();
        ActivityController<ActivityComplete> controller = Robolectric.buildActivity(ActivityComplete.class).setup();
        ActivityComplete complete = controller.get();
        RecyclerView grid = complete.findViewById(R.id.rv_emoji);
        assertPages(grid, 25);

        // Scrolls back so position 1 has a view holder to tap.
        grid.scrollToPosition(0);
        idle();
        Dialog dialog = tap(grid, 1);
        swipe(dialog, 2);
        assertDownloadSaves(dialog, 2);
        // Checked before sharing, so the chooser from the share cannot be mistaken for something
        // the download started.
        assertNull("download starts no share", shadowOf(complete).getNextStartedActivity());
        assertShares(complete, dialog, 2);

        complete.findViewById(R.id.my_emoji).performClick();
        assertEquals(ActivityAlbum.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
        // make_more_emoji returns RESULT_OK and finishes the screen.
        complete.findViewById(R.id.make_more_emoji).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
        assertTrue(complete.isFinishing());

        // A fresh instance is used because the first one is already finishing; back there must
        // also return RESULT_OK.
        ActivityComplete other = Robolectric.buildActivity(ActivityComplete.class).setup().get();
        other.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    /**
     * With the server stopped, both grids stay empty, and the refresh spinner is turned off after
     * the failure.
     */
    @Test
    public void serverDownLeavesBothGridsEmpty() throws Exception {
        serve25();
        server.stop();
        CommunityFragment community = community(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView grid = community.getView().findViewById(R.id.rv_emoji);
        waitUntil("the failed fetch", () -> failedFetch("Comunity"));
        refresh(community);
        // At least two failures means the refresh made a fetch of its own, not just the first one.
        waitUntil("the failed refetch", () -> ShadowLog.getLogsForTag("Comunity").stream().filter(log -> log.msg.startsWith("load fail")).count() >= 2);
        assertEquals(0, shown(grid));
        assertFalse(((SwipeRefreshLayout) community.getView().findViewById(R.id.refresh)).isRefreshing());

        ActivityComplete complete = Robolectric.buildActivity(ActivityComplete.class).setup().get();
        waitUntil("the failed fetch", () -> failedFetch("CompleteActivity"));
        assertEquals(0, shown((RecyclerView) complete.findViewById(R.id.rv_emoji)));
    }
}
