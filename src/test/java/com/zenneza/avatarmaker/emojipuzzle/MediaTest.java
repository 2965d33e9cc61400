/*
 * Covers the Recommend tab, the album screen, UploadUtil's uploads and WebP encoding,
 * JavaCompressor, and two grid adapters. Server-backed tests put small PNGs of known colours in
 * the local server's images or store folder, then read saved files back with ImageIO to check the
 * colour. Asynchronous work is awaited with waitUntil on files or on log lines, since several
 * paths report only through the log. The adapter test lays views out at a fixed 1080 by 1920 size
 * and checks the widths the adapters give their image views.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zenneza.avatarmaker.emojipuzzle.adapter.AdapterCreateEmoji;
import com.zenneza.avatarmaker.emojipuzzle.adapter.AdapterPreViewAlbum;
import com.zenneza.avatarmaker.emojipuzzle.adapter.MainViewPagerAdapter;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemModeWallpaper;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemPhoto;
import com.zenneza.avatarmaker.emojipuzzle.ultis.JavaCompressor;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UploadUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Recommend tab, the album, uploads, compression, GIF to WebP and the grid adapters. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTest {

    /**
     * Builds MainActivity and switches to page 1, idling after each step so the Recommend fragment
     * and its view exist before the grid is looked up.
     */
    private RecyclerView recommendGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager2 pager = main.findViewById(R.id.vp_main);
        pager.setCurrentItem(1, false);
        idle();
        return ((MainViewPagerAdapter) pager.getAdapter()).map.get(1).requireView().findViewById(R.id.rv_emoji);
    }

    /**
     * The images folder feeds the Recommend list; tapping the second item should save the blue PNG
     * to the album.
     */
    @Test
    public void recommendTabShowsTheServersEmojisAndATapSavesOneToTheAlbum() throws Exception {
        File images = tmp.newFolder("images");
        png(images, "a.png", Color.RED);
        png(images, "b.png", Color.BLUE);
        startServer(images, tmp.newFolder("store"));
        RecyclerView grid = recommendGrid();
        waitUntil("the emoji list", () -> grid.getAdapter().getItemCount() == 2);
        idle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // list() can be null before the album folder exists, which is why it is checked for null
        // first.
        waitUntil("the saved emoji", () -> album().list() != null && album().list().length == 1);
        BufferedImage saved = ImageIO.read(album().listFiles()[0]);
        // The pixel at (8, 8) is sampled and compared as a full RGB value.
        assertEquals(Color.BLUE.getRGB(), saved.getRGB(8, 8));
    }

    @Test
    public void recommendTabStaysEmptyWhenTheServerIsDown() throws Exception {
        // The server is stopped right after it starts and the field is cleared, so the fragment's
        // request finds nothing listening.
        startServer(tmp.newFolder("images"), tmp.newFolder("store")).stop();
        server = null;
        RecyclerView grid = recommendGrid();
        // The fragment's only trace of a failed load is its log line.
        waitUntil("the failed load", () -> !ShadowLog.getLogsForTag("Recommend").isEmpty());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    /**
     * The album grid reflects the folder's contents when the screen is built: 0 files at first,
     * then 2.
     */
    @Test
    public void albumShowsTheSavedEmojisAndBackFinishesIt() throws Exception {
        ActivityAlbum empty = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        assertEquals(0, ((GridView) empty.findViewById(R.id.gvEmoji)).getAdapter().getCount());

        png(album(), "a.png", Color.RED);
        png(album(), "b.png", Color.GREEN);
        ActivityAlbum albumScreen = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        assertEquals(2, ((GridView) albumScreen.findViewById(R.id.gvEmoji)).getAdapter().getCount());
        albumScreen.findViewById(R.id.imgBack).performClick();
        assertTrue(albumScreen.isFinishing());
    }

    @Test
    public void uploadJsonFileStoresTheFileUnderATimestampName() throws Exception {
        File store = tmp.newFolder("store");
        startServer(tmp.newFolder("images"), store);
        File emoji = png(tmp.getRoot(), "up.png", Color.ORANGE);
        String url = server.url() + "emoji/upload_emoji.php";
        // An upload of a file that does not exist must leave nothing in the store, so the single
        // stored file later is the real upload.
        new UploadUtil(app).uploadJSONFile(new File(tmp.getRoot(), "missing.png").getPath(), url);

        // Reading the clock before and after the upload bounds the millisecond timestamp in the
        // stored name.
        long before = System.currentTimeMillis();
        new UploadUtil(app).uploadJSONFile(emoji.getPath(), url);
        long after = System.currentTimeMillis();
        waitUntil("the stored upload", () -> store.list().length > 0);
        assertEquals(1, store.list().length);
        File stored = store.listFiles()[0];
        assertTrue(stored.getName(), stored.getName().matches("emoji\\d+\\.png"));
        // Removing every non-digit from emoji<millis>.png leaves the millis, which must fall
        // between before and after.
        long millis = Long.parseLong(stored.getName().replaceAll("\\D", ""));
        assertTrue(millis >= before && millis <= after);
        // Byte-for-byte equality shows the file was stored unchanged.
        assertArrayEquals(Files.readAllBytes(emoji.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void uploadReachesTheConfiguredServerAndAnUnreachableOneEndsQuietly() throws Exception {
        File store = tmp.newFolder("store");
        startServer(tmp.newFolder("images"), store);
        File emoji = png(tmp.getRoot(), "up.png", Color.PINK);
        ActivityAlbum owner = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        // The stored file is named after the third argument, so "mine" gives mine.png.
        new UploadUtil(app).upload(owner, emoji.getPath(), "mine", owner);
        // Waits for both the stored file and the observer's success line ending in status 200.
        waitUntil("the stored upload", () -> new File(store, "mine.png").isFile() && logged("succeeded: 200"));

        // With the server stopped, the second upload may only log a failure; nothing is thrown
        // back to the test.
        server.stop();
        server = null;
        new UploadUtil(app).upload(owner, emoji.getPath(), "lost", owner);
        // GlobalUploadObserve, registered by MyApplication, reports each result only to the log.
        waitUntil("the reported failure", () -> logged("failed"));
    }

    @Test
    public void compressRewritesALargePngAsASmallerJpegInPlace() throws Exception {
        // Noise from a fixed seed gives a PNG that compresses poorly and is the same on every run,
        // so the JPEG rewrite is expected to be smaller.
        BufferedImage image = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 1000; y++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        File file = tmp.newFile("big.png");
        ImageIO.write(image, "png", file);
        long size = file.length();

        JavaCompressor.compress(app, file);
        // Waits until the file both starts and ends with JPEG markers, so a half-written file is
        // never read.
        waitUntil("a whole JPEG", () -> wholeJpeg(file));
        assertTrue(file.length() < size);
        assertNotNull(ImageIO.read(file));
    }

    @Test
    public void twoFrameGifBecomesAnAnimatedWebpBesideIt() throws Exception {
        // Two frames, red then blue, make the GIF animated; the WebP is written beside it under
        // the same base name.
        File gif = gif(tmp.getRoot(), "x.gif", Color.RED, Color.BLUE);
        new UploadUtil(app).encodeAnimatedWebp(gif);
        assertAnimatedWebp(new File(tmp.getRoot(), "x.webp"));

        File broken = new File(tmp.getRoot(), "broken.gif");
        Files.write(broken.toPath(), "not a gif".getBytes());
        // Bytes that are not a GIF produce no WebP.
        new UploadUtil(app).encodeAnimatedWebp(broken);
        assertFalse(new File(tmp.getRoot(), "broken.webp").exists());
    }

    /**
     * AdapterCreateEmoji sizes each cell to a sixth of the display width; AdapterPreViewAlbum
     * draws the selected photo larger and reports taps by position.
     */
    @Test
    public void gridAdaptersShowTheirItems() throws Exception {
        Activity host = Robolectric.buildActivity(ActivityAlbum.class).setup().get();
        String link = png(tmp.getRoot(), "e.png", Color.CYAN).getPath();

        GridView gridView = new GridView(host);
        gridView.setAdapter(new AdapterCreateEmoji(host, R.layout.item_grid_emoji,
                Arrays.asList(new ItemModeWallpaper(link), new ItemModeWallpaper(link), new ItemModeWallpaper(link))));
        layOut(gridView);
        assertEquals(3, gridView.getChildCount());
        // A display 1080 px wide, for example, would give cells 180 px wide.
        int cell = host.getResources().getDisplayMetrics().widthPixels / 6;
        assertEquals(cell, gridView.getChildAt(2).findViewById(R.id.imgGridEmoji).getWidth());

        ArrayList<ItemPhoto> photos = new ArrayList<>(Arrays.asList(
                new ItemPhoto(link, false), new ItemPhoto(link, true), new ItemPhoto(link, false)));
        List<Integer> taps = new ArrayList<>();
        RecyclerView strip = new RecyclerView(host);
        strip.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new AdapterPreViewAlbum(taps::add, photos, host));
        layOut(strip);
        assertEquals(3, strip.getChildCount());
        // The second photo is marked true and is the only one drawn at p50dp; the other two use
        // p45dp.
        int small = host.getResources().getDimensionPixelSize(R.dimen.p45dp);
        int large = host.getResources().getDimensionPixelSize(R.dimen.p50dp);
        int[] widths = new int[3];
        for (int i = 0; i < 3; i++) {
            widths[i] = strip.getChildAt(i).findViewById(R.id.im_preview_album).getWidth();
        }
        assertArrayEquals(new int[] {small, large, small}, widths);
        strip.getChildAt(2).findViewById(R.id.im_preview_album).performClick();
        // The tap on the third preview reports position 2 to the listener.
        assertEquals(Arrays.asList(2), taps);
    }

    private static boolean logged(String end) {
        // Matches GlobalUploadObserve log lines by how they end.
        return ShadowLog.getLogsForTag("GlobalUploadObserve").stream().anyMatch(log -> log.msg.endsWith(end));
    }

    private static void layOut(View view) {
        // Exact 1080 by 1920 specs let the view create and size its children without being
        // attached to a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static boolean wholeJpeg(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int n = bytes.length;
            // Bytes are masked with 0xff because Java bytes are signed; a whole JPEG starts with
            // FF D8 and ends with FF D9.
            return n > 4 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8
                    && (bytes[n - 2] & 0xff) == 0xff && (bytes[n - 1] & 0xff) == 0xd9;
        } catch (java.io.IOException e) {
            // A read error counts as not yet complete, so waitUntil tries again.
            return false;
        }
    }
}
