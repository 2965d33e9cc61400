/*
 * Lets the user build a new WhatsApp sticker pack, or edit an existing one, from emoji images
 * found in a public Pictures folder. Each pick is stored in a slot-keyed bitmap map: slot 0 is the
 * tray icon and slots 1 onward are stickers. An edited pack, the pick dialog and adapter deletions
 * all change that map. The add button starts a background task that writes the bitmaps under the
 * app's files directory, builds StickerPack objects, stores them in Hawk and then asks WhatsApp to
 * enable the pack. The result callback saves the packs in MMKV on success, or deletes the new
 * folders otherwise, and closes the activity either way.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.adapter.AddToWhatsappAdapter;
import com.zenneza.avatarmaker.emojipuzzle.adapter.AlbumAdapter;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IAddToWhatsappAdapter;
import com.zenneza.avatarmaker.emojipuzzle.customview.RobotoRegularTextView;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemPhoto;
import com.zenneza.avatarmaker.emojipuzzle.item.Sticker;
import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod;
import com.orhanobut.hawk.Hawk;
import com.tencent.mmkv.MMKV;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the sticker grid's callback, so grid taps and deletions
 * land here keyed by adapter position.
 */
public class AddToWhatsappActivity extends AppCompatActivity implements IAddToWhatsappAdapter, View.OnClickListener {
    private ImageView back, tray_icon;
    private RecyclerView rv_stickers;
    private static final String TAG = "bacdz";
    private LinearLayout add;
    private AddToWhatsappAdapter adapter;
    private TextView text;
    /**
     * Static so the static save helpers can build paths; it is set in initComponents, which must
     * run before any save.
     */
    private static String mainPath;
    private MMKV mmkv = MMKV.defaultMMKV();
    private RelativeLayout tray;
    private RobotoRegularTextView PackName;
    /**
     * Null while creating a new pack; non-null when a pack came in through the intent extra "1",
     * which switches on edit mode and version bumping.
     */
    private StickerPack editedPack = null;
    String identifier;
    String packName;
    List<String> mDownloadFiles;
    List<String> mEmojis;
    List<Sticker> mStickers;
    /**
     * Filled by the background task and read again in onActivityResult, so it holds every pack
     * built in this session.
     */
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Slot 0 holds the tray bitmap at 96x96 and slots 1..n hold sticker bitmaps at 512x512;
     * adapter position p maps to key p + 1.
     */
    private Map<Integer, Bitmap> map; //ID,Bitmap
    /**
     * Filled by saveImage with the written file names in save order, so index 0 is the tray file
     * and the rest are sticker files.
     */
    List<String> name = new ArrayList<>();
    private ArrayList<ItemPhoto> arrEmoji;
    private AlbumAdapter adapterEmoji;
    private AdsUtils adsUtils;
    private UltilsMethod ultilsMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_whatsapp);
        // Created before initComponents, because edit mode fills it there.
        map = new HashMap<>();

        adsUtils = new AdsUtils(this);
        adsUtils.showAdsInterstitiaAd2(this);

        // Views must be bound first, because initComponents writes into text, tray_icon and
        // rv_stickers.
        initViews();
        initComponents();
        initEvents();
    }

    private void initEvents() {
        back.setOnClickListener(this);
        tray.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    private void initComponents() {
        mStickers = new ArrayList<>();
        mEmojis = new ArrayList<>();
        mDownloadFiles = new ArrayList<>();
        ultilsMethod = new UltilsMethod(this);

        adapter = new AddToWhatsappAdapter(this, 30, this);
        rv_stickers.setLayoutManager(new GridLayoutManager(this, 3));
        rv_stickers.setAdapter(adapter);
        // Root for every pack folder: each pack lives in mainPath/identifier, with its tray image
        // in a "try" subfolder.
        mainPath = getFilesDir() + "/stickers_asset";

        if (getIntent().getParcelableExtra("1") != null) {
            editedPack = getIntent().getParcelableExtra("1");
            identifier = editedPack.identifier;
            packName = editedPack.name;
            text.setText("Edit Whatsapp Pack");
            // The tray file is read from the edited pack's "try" folder; if it cannot be decoded,
            // slot 0 stays empty and saving is blocked until a tray is picked.
            if (ultilsMethod.getBitmap(mainPath + "/" + identifier + "/" + "try/" + editedPack.trayImageUrl) != null) {
                Log.d(TAG, mainPath + "/" + identifier + "/" + "try/" + editedPack.trayImageUrl);
                map.put(0, ultilsMethod.scaleBitmapAndKeepRation(ultilsMethod.getBitmap(mainPath + "/" + identifier + "/" + "try/" + editedPack.trayImageUrl), 96, 96));
                Glide.with(this).load(map.get(0)).into(tray_icon);
                tray_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Sticker i - 1 of the edited pack goes to key i, so the first sticker fills slot 1.
            // Stickers whose files fail to decode leave their slot empty.
            for (int i = 1; i <= editedPack.getStickers().size(); i++) {
                if (ultilsMethod.getBitmap(mainPath + "/" + identifier + "/" + editedPack.getStickers().get(i - 1).imageFileUrl) != null) {
                    map.put(i, ultilsMethod.scaleBitmapAndKeepRation(ultilsMethod.getBitmap(mainPath + "/" + identifier + "/" + editedPack.getStickers().get(i - 1).imageFileUrl), 512, 512));
                    adapter.setSticker(i, map.get(i));
                }
            }
        } else {
            // A new pack's id is the app name with spaces removed plus the current time in
            // milliseconds, so each new pack gets its own folder.
            identifier = getString(R.string.app_name).replace(" ", "") + System.currentTimeMillis();
            packName = getIntent().getStringExtra("packName");
        }
        if (arrEmoji == null) {
            arrEmoji = new ArrayList<>();
        } else arrEmoji.clear();
        // Every file in Pictures/emoji_maker/emoji becomes a pickable item. If the folder is
        // missing, listFiles returns null, the exception is caught and the list stays empty.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + "emoji_maker" + "/";
        File emojiFolder = new File(path + "emoji");
        try {
            for (File file : emojiFolder.listFiles()) {
                arrEmoji.add(new ItemPhoto(file.getPath(), false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reverses whatever order listFiles returned before the dialog adapter is built from this
        // list.
        Collections.reverse(arrEmoji);
        adapterEmoji = new AlbumAdapter(this, arrEmoji);

    }

    private void initViews() {
        tray = findViewById(R.id.tray_icon_layout);
        tray_icon = findViewById(R.id.add_sticker);
        rv_stickers = findViewById(R.id.rv_stickers);
        add = findViewById(R.id.linear_layout_add_to_whatsapp);
        text = findViewById(R.id.add_text);
        back = findViewById(R.id.imgBack);
        PackName = findViewById(R.id.pack_name);
        // The header shows the intent's packName even in edit mode, where packName itself comes
        // from the edited pack.
        PackName.setText(getIntent().getStringExtra("packName"));
    }

    @Override
    public void OnItemClicked(int position) {
        // Offset by one because slot 0 is reserved for the tray; tapping adapter position 2 edits
        // key 3.
        openPickStickerDialog(position + 1);
    }

    @Override
    public void onDeleted(int position) {
        // Removes the bitmap so saveImage skips the slot and the size check in onClick no longer
        // counts it.
        map.remove(position + 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                new AlertDialog.Builder(this)
                        .setTitle("Cancel add to Whatsapp")
                        .setMessage("Are you sure you want to cancel? This pack can not be saved by anyway.")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> finish())
                        .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .show();
                break;
            case R.id.tray_icon_layout:
                openPickStickerDialog(0);
                break;
            case R.id.linear_layout_add_to_whatsapp:
                // Saving needs a tray and at least one sticker. Tray plus one sticker gives a size
                // of 2 and passes; a tray alone gives 1 and is refused.
                if (map.get(0) != null) {
                    if (map.size() < 2) {
                        Toast.makeText(this, "Select at least 1 emoji to add to Whatsapp!", Toast.LENGTH_LONG).show();
                    } else {
                        // Disk writes and pack building run off the UI thread; WhatsApp is
                        // launched from onPostExecute.
                        new AddStickersToWhatsApp().execute();
                    }
                } else {
                    Toast.makeText(this, "Please pick tray emoji!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Sends the pack id, this app's content provider authority and the pack name, which WhatsApp
     * uses to look the pack up.
     */
    public void AddToWhatsapp() {
        Log.d(TAG, " AddToWhatsapp");
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", packName);
        try {
            Log.d(TAG, " AddToWhatsapp startActivityForResult");
            // Request code 200 is the only one onActivityResult acts on as success.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toasty.info(this, "WhatsApp Application not installed on this device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, requestCode + "/" + resultCode);
        // Each built pack is stored under its identifier, and its id is merged into the "idKey"
        // set so that earlier ids are kept.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Set<String> packIds = mmkv.decodeStringSet("idKey", new HashSet<>());
            for (StickerPack stickerPack : stickerPacks) {
                mmkv.encode(stickerPack.identifier, stickerPack);
                packIds.add(stickerPack.identifier);
            }
            mmkv.encode("idKey", packIds);
        } else {
            // Only new packs are cleaned up, so cancelling an edit keeps the existing pack's files
            // on disk.
            if (getIntent().getParcelableExtra("1") == null) {
                for (StickerPack stickerPack : stickerPacks) {
                    File folder = new File(mainPath + "/" + stickerPack.identifier);
                    ultilsMethod.deleteRecursive(folder);
                    Log.d(TAG, "remove unused file");
                }
            }
        }
        // Runs for every result, so any return from WhatsApp closes this screen.
        finish();
    }

    /**
     * Position 0 picks the tray icon and any other position picks the sticker for that map key;
     * the same emoji adapter is shared by every dialog.
     */
    private void openPickStickerDialog(int position) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_emoji_dialog);
        Window window = dialog.getWindow();
        // Without a window the dialog cannot be laid out, so no dialog is shown.
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        windowAttributes.gravity = Gravity.BOTTOM;
        window.setAttributes(windowAttributes);
        ImageView cancel = window.findViewById(R.id.cancel_pick);
        GridView emojiList = window.findViewById(R.id.gv_emoji);
        emojiList.setAdapter(adapterEmoji);
        cancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        emojiList.setOnItemClickListener((adapterView, view, i, l) -> {
            // The tray bitmap is scaled to 96x96 and shown in the header; stickers are scaled to
            // 512x512 and passed to the grid adapter.
            if (position == 0) {
                map.put(position, ultilsMethod.scaleBitmapAndKeepRation(ultilsMethod.getBitmap(arrEmoji.get(i).getLink()), 96, 96));
                Glide.with(this).load(map.get(position)).into(tray_icon);
                tray_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                map.put(position, ultilsMethod.scaleBitmapAndKeepRation(ultilsMethod.getBitmap(arrEmoji.get(i).getLink()), 512, 512));
                adapter.setSticker(position, map.get(position));
            }
            dialog.dismiss();
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    private static String getLastBitFromUrl(final String url) {
        // Keeps the last path segment before any query: "a/b/c.png?x=1" gives "c.png". A string
        // with no slash does not match, so "sticker_0.png" comes back unchanged.
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    class AddStickersToWhatsApp extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Writes every bitmap first, so the name list is complete before the pack reads
            // name.get(0) as its tray file.
            saveImage();
            for (int i = 0; i < 1; i++) {
                StickerPack pack = new StickerPack(
                        identifier,
                        packName,
                        "emoji.gg",
                        getLastBitFromUrl(name.get(0)).replace(" ", "_"),
                        name.get(0),
                        "" + name.size(),
                        "null",
                        "premium",
                        "trusted",
                        "created",
                        "user",
                        "user image",
                        "user id",
                        "publisher email",
                        "publisher website",
                        "privacy policy website",
                        "emojiPack.getLicenseAgreementWebsite()");
                // A new pack starts at version 1, and an edited pack gets its previous version
                // plus one.
                if (editedPack == null) {
                    pack.setVersion(1);
                } else {
                    pack.setVersion(editedPack.getVersion() + 1);
                }
                stickerPacks.add(pack);
                // Starts at 1 to skip the tray file. The sticker names are already .webp, so the
                // .png replacement leaves them as they are.
                for (int j = 1; j < name.size(); j++) {
                    String fileName = name.get(j);
                    mStickers.add(new Sticker("stickerApi.getImageFileThum()", fileName, getLastBitFromUrl(fileName).replace(".png", ".webp"), mEmojis, false));
                    mDownloadFiles.add(fileName);
                }
                // The sticker list is stored in Hawk under the pack id, and the pack's stickers
                // are then read back from Hawk.
                Hawk.put(identifier, mStickers);
                stickerPacks.get(i).setStickers(Hawk.get(identifier, new ArrayList<>()));
                // Clears the shared list so the next pack built here starts from empty.
                mStickers.clear();
            }

            for (int i = 0; i < 1; i++) {
                String json = getString(R.string.app_name);
                try {
                    Log.d(TAG, "onListLoaded: " + json);
                    // Treats the resource string as a JSON object with a "sticker_packs" array. A
                    // JSONException ends the parsing, is only printed, and the packs added so far
                    // stay in the list.
                    JSONArray array = new JSONObject(json).optJSONArray("sticker_packs");

                    Log.d(TAG, "onListLoaded: " + array.length());
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject object = array.getJSONObject(j);
                        Log.d(TAG, "onListLoaded: " + object.getString("name"));
                        stickerPacks.add(new StickerPack(
                                object.getString("identifier"),
                                object.getString("name"),
                                object.getString("publisher"),
                                getLastBitFromUrl(object.getString("tray_image_file")).replace(" ", "_"),
                                object.getString("publisher_email"),
                                object.getString("publisher_website"),
                                object.getString("privacy_policy_website"),
                                object.getString("license_agreement_website")
                                , false));

                        JSONArray stickerArray = object.getJSONArray("stickers");
                        Log.d(TAG, "onListLoaded: " + stickerArray.length());
                        for (int k = 0; k < stickerArray.length(); k++) {
                            JSONObject stickerObject = stickerArray.getJSONObject(k);
                            mStickers.add(new Sticker(stickerObject.getString("image_file"), stickerObject.getString("image_file"), getLastBitFromUrl(stickerObject.getString("image_file")).replace(".png", ".webp"), mEmojis, false));
                            mDownloadFiles.add(stickerObject.getString("image_file"));
                        }
                        Log.d(TAG, "onListLoaded: " + mStickers.size());
                        Hawk.put(object.getString("identifier"), mStickers);
                        stickerPacks.get(j).setStickers(Hawk.get(object.getString("identifier"), new ArrayList<>()));
                        if (editedPack == null) {
                            stickerPacks.get(j).setVersion(1);
                        } else {
                            stickerPacks.get(j).setVersion(editedPack.getVersion() + 1);
                        }
                        mStickers.clear();
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String s) {
            // Stores the whole list in Hawk before WhatsApp is asked, and only starts WhatsApp if
            // at least one pack was built.
            Hawk.put("whatsapp_sticker_packs", stickerPacks);
            if (!stickerPacks.isEmpty()) {
                AddToWhatsapp();
            }
        }
    }

    private void saveImage() {
        // k counts only non-null entries, so files are numbered without gaps even when some slots
        // are empty.
        int k = 0;
        for (Map.Entry<Integer, Bitmap> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                // The first non-null entry in the map's iteration order is saved as the tray PNG;
                // each later one becomes sticker_k.webp.
                if (k == 0) {
                    SaveTryImage(entry.getValue(), "sticker_" + k + ".png", identifier);
                    name.add("sticker_" + k + ".png");
                } else {
                    SaveImage(entry.getValue(), "sticker_" + k + ".webp", identifier);
                    name.add("sticker_" + k + ".webp");
                }
                ++k;
            }
        }
    }

    /**
     * Writes to mainPath/identifier/try/fileName and creates the folders when needed. Write errors
     * are printed, not thrown, so the caller still records the name.
     */
    public static void SaveTryImage(Bitmap finalBitmap, String fileName, String identifier) {
        File myDir = new File(mainPath + "/" + identifier);
        File myDirTry = new File(myDir + "/try");
        myDirTry.mkdirs();
        File file = new File(myDirTry, fileName);
        // Any older file with the same name is deleted first, so the file always holds the new
        // bitmap.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 80 has no effect here.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes directly into mainPath/identifier and creates the folder when needed. An existing
     * file is replaced, and errors are only printed.
     */
    public static void SaveImage(Bitmap finalBitmap, String fileName, String identifier) {
        File myDir = new File(mainPath + "/" + identifier);
        myDir.mkdirs();
        File file = new File(myDir, fileName);
        Log.d(TAG, file.getPath());
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Stickers are written as WebP at quality 90, and the file name's extension matches
            // that format.
            finalBitmap.compress(Bitmap.CompressFormat.WEBP, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
