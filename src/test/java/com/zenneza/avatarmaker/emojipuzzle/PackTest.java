/*
 * Drives the sticker-pack screens under Robolectric and checks each step's result on screen, on
 * disk and through the content provider. One half builds a pack by hand: newPack seeds three album
 * images and opens AddToWhatsappActivity, pick fills the tray and slots, and sent captures the
 * WhatsApp intent. The other half serves a folder of sub-folders as packs: open waits for
 * EmojiPackActivity to list them and collects the detail intent of each row, which download and
 * addFromDetail then replay in a fresh EmojiPackDetailActivity. assertServed reads back what the
 * provider exposes. settle gives late background work a chance to show up before a "nothing more
 * happened" assertion.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** My packs, Add to WhatsApp, the sticker provider and the emoji packs. */
@RunWith(RobolectricTestRunner.class)
public class PackTest extends AppTest {
    /**
     * The action every intent captured by sent must carry.
     */
    private static final String ADD = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";

    @Test
    public void newPackDialogNeedsANameAndOpensTheEditor() {
        MyPackActivity packs = Robolectric.buildActivity(MyPackActivity.class).setup().get();
        packs.findViewById(R.id.linear_layout_add_new_pack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name field is still empty here, so this click must leave the dialog open and start
        // no activity.
        dialog.findViewById(R.id.new_pack).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(packs).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.et_pack_name)).setText("Cats");
        // With a name set, the same button closes the dialog and hands the name to the editor
        // under PACK_NAME.
        dialog.findViewById(R.id.new_pack).performClick();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(packs).getNextStartedActivity();
        assertEquals(AddToWhatsappActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cats", next.getStringExtra(MyPackActivity.PACK_NAME));
    }

    @Test
    public void packMadeHereIsServedToWhatsAppThenListedAndReopenedForEditing() throws Exception {
        // The editor opens over three album images, so grid items 0 to 2 all exist for pick.
        AddToWhatsappActivity add = newPack();
        View addButton = add.findViewById(R.id.linear_layout_add_to_whatsapp);
        addButton.performClick();
        // The two toasts come in this order: with no tray the tray check fires first, and only
        // once a tray is picked does the empty-sticker check fire.
        assertEquals("Please pick tray emoji!", ShadowToast.getTextOfLatestToast());
        pick(add.findViewById(R.id.tray_icon_layout), 0);
        addButton.performClick();
        assertEquals("Select at least 1 emoji to add to Whatsapp!", ShadowToast.getTextOfLatestToast());
        RecyclerView slots = add.findViewById(R.id.rv_stickers);
        // Rows 0 and 1 of the slot list each get one emoji, so two stickers plus the tray reach
        // the provider.
        pick(row(slots, 0).findViewById(R.id.tray_icon_layout), 1);
        pick(row(slots, 1).findViewById(R.id.tray_icon_layout), 2);
        addButton.performClick();

        Intent sent = sent(add);
        String id = sent.getStringExtra("sticker_pack_id");
        assertEquals(BuildConfig.CONTENT_PROVIDER_AUTHORITY, sent.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", sent.getStringExtra("sticker_pack_name"));
        // The editor is expected to store the tray as a PNG and the stickers as WebP, numbered
        // from 0.
        assertServed(id, "Cats", false, "sticker_0.png", "sticker_1.webp", "sticker_2.webp");
        // Unlike RESULT_CANCELED in the next test, RESULT_OK keeps the files so the pack can be
        // listed below.
        shadowOf(add).receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());

        // A fresh list screen must find the saved pack, so the pack is persisted rather than held
        // in the editor's memory.
        MyPackActivity packs = Robolectric.buildActivity(MyPackActivity.class).setup().get();
        RecyclerView list = packs.findViewById(R.id.rv_my_pack);
        assertEquals(1, list.getAdapter().getItemCount());
        View pack = row(list, 0);
        assertEquals("Cats", text(pack, R.id.item_pack_name));
        pack.performClick();
        Intent edit = shadowOf(packs).getNextStartedActivity();
        // The edit intent carries the pack parcelled under the key "1", and its identifier must
        // match the id sent to WhatsApp.
        assertEquals(id, ((StickerPack) edit.getParcelableExtra("1")).identifier);
        AddToWhatsappActivity editor = Robolectric.buildActivity(AddToWhatsappActivity.class, edit).setup().get();
        assertEquals("Edit Whatsapp Pack", text(editor.getWindow().getDecorView(), R.id.add_text));
        assertEquals("Cats", text(editor.getWindow().getDecorView(), R.id.pack_name));
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) editor.findViewById(R.id.add_sticker)).getScaleType());
        RecyclerView reloaded = editor.findViewById(R.id.rv_stickers);
        // Only slots 0 and 1 were filled, so their delete buttons show and slot 2 keeps an
        // invisible one.
        for (int i = 0; i < 3; i++) {
            assertEquals("slot " + i, i < 2 ? View.VISIBLE : View.INVISIBLE, row(reloaded, i).findViewById(R.id.delete).getVisibility());
        }
    }

    @Test
    public void cancellingANewPackDeletesItsFiles() throws Exception {
        AddToWhatsappActivity add = newPack();
        pick(add.findViewById(R.id.tray_icon_layout), 0);
        pick(row(add.findViewById(R.id.rv_stickers), 0).findViewById(R.id.tray_icon_layout), 1);
        add.findViewById(R.id.linear_layout_add_to_whatsapp).performClick();
        Intent sent = sent(add);
        // Pack files live under files/stickers_asset/<id>, with the tray in its own "try"
        // sub-folder.
        File dir = new File(app.getFilesDir(), "stickers_asset/" + sent.getStringExtra("sticker_pack_id"));
        assertTrue(new File(dir, "try/sticker_0.png").exists());
        shadowOf(add).receiveResult(sent, Activity.RESULT_CANCELED, null);
        // Cancelling removes the whole pack folder, not just its stickers.
        assertFalse(dir.exists());
        assertTrue(add.isFinishing());
    }

    @Test
    public void packDownloadToastsOnceWhenEveryStickerIsSaved() throws Exception {
        // packs come back in the order cats, dogs, moving, so cats holds c1/c2 and dogs holds d1.
        Intent[] packs = openPacks();
        download(packs[0], "c1.png", "c2.png");
        download(packs[1], "d1.png");
    }

    @Test
    public void packListStaysEmptyWhenTheServerIsDown() throws Exception {
        // The server is stopped as soon as it starts, so the list request fails. Waiting for an
        // "EmojiPack" log line is what marks the failure as handled before the count is read.
        startServer(tmp.newFolder("images"), tmp.newFolder("store")).stop();
        EmojiPackActivity list = Robolectric.buildActivity(EmojiPackActivity.class).setup().get();
        waitUntil("the failed load", () -> !ShadowLog.getLogsForTag("EmojiPack").isEmpty());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_pack_emoji)).getAdapter().getItemCount());
    }

    @Test
    public void packAddedFromTheDetailIsSentOnceAllFilesAreWrittenAndIsServed() throws Exception {
        Intent[] packs = openPacks();
        // With the folders from openPacks, cats is expected as id "1" with c2.png as its tray.
        // moving, at index 2, is id "3", animated, and its GIF is turned into blink.webp.
        addFromDetail(packs[0], "1", "cats", false, "c2.png", "c1.webp", "c2.webp");
        addFromDetail(packs[2], "3", "moving", true, "still.png", "blink.webp", "still.webp");
        assertAnimatedWebp(new File(app.getFilesDir(), "stickers_asset/3/blink.webp"));
    }

    @Test
    public void packWhoseGifIsGoneFromTheServerGivesTheAddButtonBack() throws Exception {
        File images = tmp.newFolder("images");
        png(new File(images, "broken"), "a.png", Color.RED);
        // The GIF is deleted only after the list and detail intent exist, so the pack looks
        // complete until its files are fetched.
        File gone = gif(new File(images, "broken"), "b.gif", Color.RED, Color.BLUE);
        png(new File(images, "broken"), "c.png", Color.BLUE);
        Intent pack = open(images, "broken")[0];
        assertTrue(gone.delete());
        EmojiPackDetailActivity detail = Robolectric.buildActivity(EmojiPackDetailActivity.class, pack).setup().get();
        View addButton = detail.findViewById(R.id.linear_layout_add_to_whatsapp);
        addButton.performClick();
        // The button returning is the sign that the failed add was handled; the progress view must
        // be hidden again.
        waitUntil("the add button back", () -> addButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.linear_layout_progress).getVisibility());
        settle();
        // After settle, no WhatsApp intent may have been started for a pack with a missing file.
        assertNull("nothing sent", shadowOf(detail).peekNextStartedActivityForResult());
    }

    private void addFromDetail(Intent pack, String id, String name, boolean animated, String tray, String... stickers) throws Exception {
        EmojiPackDetailActivity detail = Robolectric.buildActivity(EmojiPackDetailActivity.class, pack).setup().get();
        detail.findViewById(R.id.linear_layout_add_to_whatsapp).performClick();
        Intent sent = sent(detail);
        File dir = new File(app.getFilesDir(), "stickers_asset/" + id);
        // The files are checked before the intent fields, so sent returning already proves every
        // file was written by then.
        assertTrue(tray, new File(dir, "try/" + tray).exists());
        for (String file : stickers) {
            assertTrue(file, new File(dir, file).exists());
        }
        assertEquals(id, sent.getStringExtra("sticker_pack_id"));
        assertEquals(BuildConfig.CONTENT_PROVIDER_AUTHORITY, sent.getStringExtra("sticker_pack_authority"));
        assertEquals(name, sent.getStringExtra("sticker_pack_name"));
        settle();
        // A second intent left after settle would mean the pack was sent more than once.
        assertNull("sent once", shadowOf(detail).peekNextStartedActivityForResult());
        assertServed(id, name, animated, tray, stickers);
    }

    private AddToWhatsappActivity newPack() throws Exception {
        png(album(), "e1.png", Color.RED);
        png(album(), "e2.png", Color.GREEN);
        png(album(), "e3.png", Color.BLUE);
        return Robolectric.buildActivity(AddToWhatsappActivity.class,
                new Intent().putExtra(MyPackActivity.PACK_NAME, "Cats")).setup().get();
    }

    /** Serves images/cats (2 PNGs), images/dogs (1) and images/moving (a GIF, a PNG) and taps each listed pack. */
    private Intent[] openPacks() throws Exception {
        File images = tmp.newFolder("images");
        png(new File(images, "cats"), "c1.png", Color.RED);
        png(new File(images, "cats"), "c2.png", Color.GREEN);
        png(new File(images, "dogs"), "d1.png", Color.BLUE);
        gif(new File(images, "moving"), "blink.gif", Color.RED, Color.BLUE);
        png(new File(images, "moving"), "still.png", Color.YELLOW);
        return open(images, "cats", "dogs", "moving");
    }

    /** Serves images (one sub-folder a pack) and taps each listed pack. */
    private Intent[] open(File images, String... names) throws Exception {
        startServer(images, tmp.newFolder("store"));
        EmojiPackActivity list = Robolectric.buildActivity(EmojiPackActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_pack_emoji);
        // The pack list loads in the background, so rows are clicked only once all expected packs
        // are listed.
        waitUntil("the pack list", () -> rv.getAdapter().getItemCount() == names.length);
        Intent[] opened = new Intent[names.length];
        for (int i = 0; i < names.length; i++) {
            row(rv, i).performClick();
            // getNextStartedActivityForResult consumes the intent, so each loop turn sees the
            // intent of its own row click.
            opened[i] = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(EmojiPackDetailActivity.class.getName(), opened[i].getComponent().getClassName());
            // names must be given in the order the list shows the packs, since row i is matched
            // against names[i].
            assertEquals(names[i], ((StickerPack) opened[i].getParcelableExtra("sticker_pack")).name);
        }
        return opened;
    }

    private void download(Intent pack, String... files) throws Exception {
        EmojiPackDetailActivity detail = Robolectric.buildActivity(EmojiPackDetailActivity.class, pack).setup().get();
        // The count is taken before the click, so any new toast means the download reported back.
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.download).performClick();
        waitUntil("the download toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Download finished!", ShadowToast.getTextOfLatestToast());
        for (String file : files) {
            // Downloaded stickers land in the album under their server file names.
            assertTrue(file, new File(album(), file).exists());
        }
        settle();
        // Exactly one more toast after settle means the finish toast fires once, not once per
        // file.
        assertEquals("toasted once", toasts + 1, ShadowToast.shownToastCount());
    }

    /** Reads the pack as WhatsApp does: its metadata, sticker list and every file's bytes. */
    private void assertServed(String id, String name, boolean animated, String tray, String... stickers) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri base = Uri.parse("content://" + BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        try (Cursor pack = resolver.query(Uri.withAppendedPath(base, "metadata/" + id), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals(name, pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals(tray, pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
            assertEquals(animated ? 1 : 0, pack.getInt(pack.getColumnIndexOrThrow("animated_sticker_pack")));
        }
        List<String> served = new ArrayList<>();
        try (Cursor list = resolver.query(Uri.withAppendedPath(base, "stickers/" + id), null, null, null, null)) {
            while (list.moveToNext()) {
                served.add(list.getString(list.getColumnIndexOrThrow("sticker_file_name")));
            }
        }
        // The sticker list must match in content and order, and it excludes the tray.
        assertEquals(Arrays.asList(stickers), served);
        // The tray is added only after the comparison, so the byte check below also covers the
        // tray.
        served.add(tray);
        File dir = new File(app.getFilesDir(), "stickers_asset/" + id);
        for (String file : served) {
            File disk = new File(file.equals(tray) ? new File(dir, "try") : dir, file);
            try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(base, "stickers_asset/" + id + "/" + file))) {
                assertArrayEquals(file, Files.readAllBytes(disk.toPath()), in.readAllBytes());
            }
        }
    }

    private static void pick(View opener, int item) {
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.gv_emoji)).performItemClick(null, item, item);
        assertFalse(dialog.isShowing());
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets pending adapter updates and layout run, since
        // findViewHolderForAdapterPosition returns null for positions not yet laid out.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent sent(Activity activity) {
        // Peeking leaves the intent queued while waiting, and the following get takes it off the
        // queue.
        waitUntil("the WhatsApp intent", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ADD, sent.getAction());
        return sent;
    }

    /** Lets late background results reach the main looper. */
    private static void settle() throws InterruptedException {
        // The fixed 300 ms sleep lets background threads post their results, and idle then runs
        // those posted tasks on the main looper.
        Thread.sleep(300);
        idle();
    }
}
