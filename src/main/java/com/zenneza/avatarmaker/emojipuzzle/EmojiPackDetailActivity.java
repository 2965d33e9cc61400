/*
 * Shows one sticker pack's details and its stickers in a four-column grid, and offers two ways to
 * fetch the pack. Adding the pack first saves a tray icon made from the last sticker and records
 * the pack in the Hawk list. It then downloads every sticker at once into private storage and
 * turns each GIF into WebP. The shared progress and resized counters decide when every piece has
 * landed, and then the enable-pack intent is sent after an interstitial ad. The download button
 * instead copies each sticker into the public Pictures folder and counts finished tasks in
 * download_progress. The static mainPath must be set in onCreate before any save helper runs.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.admob.Admob;
import com.ads.control.applovin.AppLovin;
import com.ads.control.funtion.AdCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zenneza.avatarmaker.emojipuzzle.adapter.EmojiPackDetailAdapter;
import com.zenneza.avatarmaker.emojipuzzle.item.Sticker;
import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;
import com.zenneza.avatarmaker.emojipuzzle.ultis.AdsUtils;
import com.zenneza.avatarmaker.emojipuzzle.ultis.UltilsMethod;
import com.zenneza.avatarmaker.emojipuzzle.webp.graphics.WebpBitmapEncoder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.hawk.Hawk;
import com.waynejo.androidndkgif.GifDecoder;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class EmojiPackDetailActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult in AddToWhatsapp and matched in
     * onActivityResult, which then deletes the pack's private folder.
     */
    private static final int ADD_PACK = 200;
    private static final String TAG = "emojiDetail";
    Toolbar toolbar;
    RecyclerView recyclerView;
    EmojiPackDetailAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    StickerPack stickerPack;
    /**
     * mainPath is static so the static SaveTryImage and SaveImage can build paths from it. It
     * holds the app files directory plus stickers_asset and stays unset until onCreate runs.
     */
    public static String mainPath, path;
    private UltilsMethod ultils;
    /**
     * Counts the tray image plus each sticker finished during one add. Background tasks raise it
     * under a lock on the activity, and reaching the sticker count plus one means the tray and
     * every sticker are done.
     */
    private int progress = 0;
    private LinearLayout linear_layout_add_to_whatsapp, linear_layout_progress;
    private ProgressBar progress_bar_pack, progress_download;
    private RelativeLayout download;
    /**
     * gifNumber is fixed in onCreate as the number of stickers whose URL ends in gif. resized
     * counts finished ResizeGif tasks, so an add completes only once resized equals gifNumber.
     */
    private int resized = 0, gifNumber = 0;
    private AdsUtils adsUtils;

    // Ads
    private FrameLayout frAds;
    private ShimmerFrameLayout shimmerFrameLayout;
    private ImageView download_icon;
    private UltilsMethod ultilsMethod;

    /**
     * Counts DownloadEmojiFromURL tasks that have ended, whether they succeeded or failed, so the
     * button's finish toast can fire after the last one.
     */
    private int download_progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_pack_detail);
        ultilsMethod = new UltilsMethod(this);

        frAds = findViewById(R.id.fr_ads);
        shimmerFrameLayout = findViewById(R.id.shimmer_container_native);
        AppLovin.getInstance().loadNativeAd(EmojiPackDetailActivity.this, shimmerFrameLayout, frAds, getString(R.string.applovin_native), R.layout.ad_native_admob_custom);

        adsUtils = new AdsUtils(this);
        adsUtils.showAdsInterstitiaAd2(this);
        ultils = new UltilsMethod(this);

        // Private root for added packs; each pack gets a subfolder named by its identifier, which
        // onActivityResult removes afterwards.
        mainPath = this.getFilesDir() + "/stickers_asset";

        stickerPack = getIntent().getParcelableExtra("sticker_pack");

        // Counted once here. A nonzero count makes DownloadOneStickerFileFromURL store every
        // sticker as animated WebP, and both completion checks wait for this many conversions.
        for (Sticker sticker : stickerPack.getStickers()) {
            if (sticker.imageFileUrl.endsWith("gif")) {
                gifNumber++;
            }
        }
        Log.d(TAG, stickerPack.trayImageFile + "/animated: " + stickerPack.animated);

        initView();

        // The header image uses the last sticker's URL, the same image DownloadTryImageFileFromURL
        // later saves as the tray icon.
        Glide.with(this)
                .load(stickerPack.getStickers().get(stickerPack.getStickers().size() - 1).imageFileUrl)
                .into((ImageView) findViewById(R.id.pack_try_image));

        ((TextView) findViewById(R.id.item_pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.item_pack_publisher)).setText(stickerPack.publisher.replace("[", "").replace("]", "").replace(", ", " #"));

        // These two counts are random rather than read from the pack: nextInt(4000) yields 0 to
        // 3999, so the first shows 1001 to 5000 and the second 201 to 1200.
        Random random = new Random();
        ((TextView) findViewById(R.id.text_view_create_pack)).setText((1000 + random.nextInt(4000) + 1) + "");
        ((TextView) findViewById(R.id.text_view_downloads_pack)).setText((200 + random.nextInt(1000) + 1) + "");

        ((TextView) findViewById(R.id.text_view_size_pack)).setText(stickerPack.size + " " + getString(R.string.emoji));

        setSupportActionBar(toolbar);
        // setSupportActionBar above installs the toolbar that initView found, and requireNonNull
        // fails fast if no action bar results.
        Objects.requireNonNull(getSupportActionBar()).setTitle(stickerPack.name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new EmojiPackDetailAdapter(this, stickerPack.getStickers());
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);


        linear_layout_add_to_whatsapp.setOnClickListener(v -> {
            NewAddPack();
        });

        // Starts one task per sticker and passes the index as a string. THREAD_POOL_EXECUTOR lets
        // the tasks run concurrently instead of one after another on AsyncTask's serial executor.
        download.setOnClickListener(view -> {
            adsUtils.showAdsInterstitiaAd2(this);
            progress_download.setVisibility(View.VISIBLE);
            download_icon.setVisibility(View.GONE);
            for (int i = 0; i < stickerPack.getStickers().size(); i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new DownloadEmojiFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i + "");
                else {
                    new DownloadEmojiFromURL().execute(i + "");
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the event is reported as handled even when the item is
        // not the home arrow.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Must run before onCreate sets the click listeners and the toolbar, because those views stay
     * null until they are found here.
     */
    private void initView() {
        linear_layout_add_to_whatsapp = findViewById(R.id.linear_layout_add_to_whatsapp);
        linear_layout_progress = findViewById(R.id.linear_layout_progress);
        progress_bar_pack = findViewById(R.id.progress_bar_pack);
        download = findViewById(R.id.download);
        toolbar = findViewById(R.id.toolbar);
        download_icon = findViewById(R.id.download_icon);
        progress_download = findViewById(R.id.progress_download);
    }

    /**
     * Hides the add button, zeroes progress for a fresh run, and starts the chain whose first step
     * is the tray download; sticker tasks are launched only after that step succeeds.
     */
    private void NewAddPack() {
        linear_layout_add_to_whatsapp.setVisibility(View.GONE);
        linear_layout_progress.setVisibility(View.VISIBLE);
        progress = 0;
        new DownloadTryImageFileFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes a full-quality PNG into Pictures/emoji_maker/emoji, replacing any file of the same
     * name, then refreshes the gallery. The name swaps webp for png, so "a.webp" becomes "a.png".
     * Any exception is swallowed, so the caller still counts the task as ended.
     */
    private void SaveBitmap(Bitmap finalBitmap, String image_name) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/emoji_maker/emoji");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        image_name = image_name.replace("webp", "png");
        File file = new File(myDir, image_name);
        if (file.exists()) file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            ultilsMethod.refreshGallery(EmojiPackDetailActivity.this, file);
        } catch (Exception ignored) {
        }
    }

    /**
     * Brings back the add button and hides the progress row so the user can try again.
     */
    private void addPackFailed() {
        linear_layout_add_to_whatsapp.setVisibility(View.VISIBLE);
        linear_layout_progress.setVisibility(View.GONE);
        Toast.makeText(this, "Download failed!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets the add controls, logs the analytics event, and builds the enable-pack intent from
     * the pack's identifier, the provider authority and the name.
     */
    public void AddToWhatsapp() {
        linear_layout_add_to_whatsapp.setVisibility(View.VISIBLE);
        linear_layout_progress.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("AddToWhatsapp", bundle);
        Log.d(TAG, " AddToWhatsapp");
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPack.name);

        // If the AppLovin interstitial is ready, it is shown; otherwise AppLovin reloads and the
        // Admob interstitial is shown. In both branches the intent starts only inside onAdClosed,
        // after which that provider's ad is loaded again.
        if (AdsUtils.interstitialAdApplovin.isReady()) {

            Log.e("AppLovin", "showAdsInterstitiaAd applovin");
            AppLovin.getInstance().forceShowInterstitial(this, AdsUtils.interstitialAdApplovin, new AdCallback() {
                @Override
                public void onAdClosed() {
                    Bundle bundle = new Bundle();
                    Log.e("AppLovin", "showAdsInterstitiaAd applovin onAdClosed");
                    FirebaseAnalytics.getInstance(EmojiPackDetailActivity.this).logEvent("ad_interstitial_close", bundle);
                    FirebaseAnalytics.getInstance(EmojiPackDetailActivity.this).logEvent("ad_interstitial_close_applovin", bundle);

                    try {
                        Log.d(TAG, " AddToWhatsapp startActivityForResult");
                        // ActivityNotFoundException means no installed app handles the action, and
                        // the user is told by a toast.
                        startActivityForResult(intent, ADD_PACK);
                    } catch (ActivityNotFoundException e) {

                        Toasty.info(EmojiPackDetailActivity.this, "WhatsApp Application not installed on this device", Toast.LENGTH_LONG).show();
                    }

                    adsUtils.loadAdsinterstitialApplovin();
                }



                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            }, false);
        } else {
            adsUtils.loadAdsinterstitialApplovin();

            Admob.getInstance().forceShowInterstitial(this, AdsUtils.mInterstitialAd, new AdCallback() {
                @Override
                public void onNextAction() {
                    super.onNextAction();
                }

                @Override
                public void onAdClosed() {
                    FirebaseAnalytics.getInstance(EmojiPackDetailActivity.this).logEvent("ad_interstitial_close", bundle);
                    FirebaseAnalytics.getInstance(EmojiPackDetailActivity.this).logEvent("ad_interstitial_close_admob", bundle);

                    try {
                        Log.d(TAG, " AddToWhatsapp startActivityForResult");
                        startActivityForResult(intent, ADD_PACK);
                    } catch (ActivityNotFoundException e) {

                        Toasty.info(EmojiPackDetailActivity.this, "WhatsApp Application not installed on this device", Toast.LENGTH_LONG).show();
                    }

                    adsUtils.loadAdInterstitials();
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "" + requestCode + "/" + resultCode);
        // Any result for the add request, success or cancel, deletes the pack's private folder
        // mainPath/identifier.
        if (requestCode == ADD_PACK) {
            File dir = new File(mainPath + "/" + stickerPack.identifier);
            if (ultilsMethod.deleteRecursive(dir)) {
                Log.d(TAG, "deleted " + mainPath + "/" + stickerPack.identifier);
            } else {
                Log.d(TAG, "delete fail " + mainPath + "/" + stickerPack.identifier);
            }
        }
    }

    //----------------- Download sticker ----------------- //
    class DownloadTryImageFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Decodes the last sticker, scales it to 96 by 96 and saves it as the tray PNG. An
         * exception returns its text, which onPostExecute treats as failure; null means success.
         */
        @Override
        protected String doInBackground(String... positions) {
            try {
                System.out.println("Downloading Try Image");
                URL url = new URL(stickerPack.getStickers().get(stickerPack.getStickers().size() - 1).imageFileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
                EmojiPackDetailActivity.SaveTryImage(bitmap, stickerPack.getStickers().get(stickerPack.getStickers().size() - 1).imageFileName, stickerPack.identifier);
                System.out.println("Try Image has been downloaded");
                // The tray counts as one of the size plus one steps. With 4 stickers it shows
                // 1*100/4 = 25, each sticker adds 25, and the last one brings the value to 125.
                synchronized (EmojiPackDetailActivity.this) { progress++; }
                publishProgress("" + progress * 100 / stickerPack.getStickers().size());

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return e.toString();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            progress_bar_pack.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String error) {
            // a failed tray download stores no pack and fetches no sticker
            if (error != null) {
                addPackFailed();
                return;
            }
            resized = 0;
            // Stored packs are read with an empty-list default, and the null check also covers a
            // stored null.
            List<StickerPack> data = Hawk.get("whatsapp_sticker_packs", new ArrayList<>());
            if (data == null) {
                data = new ArrayList<>();
            }
            Log.d(TAG, data.size() + "");

            // Removes every stored pack with this identifier. The i-- re-examines the same index
            // after the list shifts, so adjacent duplicates are all caught before the current pack
            // is appended once.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).identifier.equals(stickerPack.identifier)) {
                    data.remove(i);
                    Log.e(TAG, "DELETED");
                    i--;
                }
            }

            data.add(stickerPack);

            // The list is saved before any sticker downloads, so the pack stays listed even if a
            // later step fails.
            Hawk.put("whatsapp_sticker_packs", data);

            for (int i = 0; i < data.size(); i++) {
                Log.d(TAG, data.get(i).identifier + " / " + data.get(i).name);
            }

            // One concurrent task per sticker index; each raises progress once and checks for
            // completion in its own onPostExecute.
            for (int i = 0; i < stickerPack.getStickers().size(); i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new DownloadOneStickerFileFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i + "");
                else {
                    new DownloadOneStickerFileFromURL().execute(i + "");
                }
            }
        }
    }

    class DownloadOneStickerFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... positions) {
            try {
                Sticker sticker = stickerPack.getStickers().get(Integer.parseInt(positions[0]));
                // When the pack holds any GIF, every sticker becomes animated WebP: GIFs go
                // through saveGif2 and ResizeGif, and others become a two-frame WebP. saveGif2
                // returns once the Glide request is submitted, so this task may count a GIF before
                // it is written, and the resized counter covers that gap.
                if (gifNumber != 0) {
                    if (sticker.imageFileUrl.endsWith("gif")) {
                        Log.d(TAG, sticker.imageFileUrl + " Downloading gif");
                        // A name like "x.webp" is saved as "x.gif", and resizeGif later writes the
                        // converted file as "x.webp".
                        saveGif2(sticker.imageFileUrl, sticker.imageFileName.replace("webp", "gif"), stickerPack.identifier, false);
                    } else {
                        Log.d(TAG, sticker.imageFileUrl + " Downloading png");
                        URL url = new URL(sticker.imageFileUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        convertBitmapToAnimatedWebp(bitmap, sticker.imageFileName, stickerPack.identifier);
                    }
                } else {
                    // Pack with no GIFs: each sticker is scaled to 512 by 512 and written by
                    // SaveImage as WebP in the pack folder.
                    Log.d(TAG, sticker.imageFileUrl + " Downloading png");
                    URL url = new URL(sticker.imageFileUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
                    EmojiPackDetailActivity.SaveImage(bitmap, sticker.imageFileName, stickerPack.identifier, false);
                }
                // Incremented under the activity lock because several tasks finish on pool threads
                // at the same time.
                synchronized (EmojiPackDetailActivity.this) { progress++; }
                publishProgress("" + progress * 100 / stickerPack.getStickers().size());

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                return e.toString();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            progress_bar_pack.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // progress counts the tray and every sticker, resized each GIF made WebP; progress is cleared so the intent goes out once
            if (error != null) {
                addPackFailed();
            } else if (progress == stickerPack.getStickers().size() + 1 && resized == gifNumber) {
                progress = 0;
                AddToWhatsapp();
            }
        }
    }

    /**
     * Saves the tray under mainPath/identifier/try as PNG, so "x.gif" and "x.webp" both become
     * "x.png"; PNG is lossless, so the quality of 40 has no effect. Errors are only printed, so
     * the caller still counts the step as successful.
     */
    public static void SaveTryImage(Bitmap finalBitmap, String image_name, String identifier) {
        String root = EmojiPackDetailActivity.mainPath + "/" + identifier;
        File myDir = new File(root + "/try");
        myDir.mkdirs();
        if (image_name.endsWith("gif")) {
            image_name = image_name.replace("gif", "png");
        } else {
            image_name = image_name.replace("webp", "png");
        }
        File file = new File(myDir, image_name);
        if (file.exists()) file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isCommon chooses the public Pictures/emoji_maker/emoji folder instead of the pack folder.
     * "png" in the name becomes "webp" ("01.png" to "01.webp"), and the image is written as WebP
     * at quality 70. Errors are printed, not returned.
     */
    public static void SaveImage(Bitmap finalBitmap, String image_name, String identifier, boolean isCommon) {
        String root = "";
        if (!isCommon) {
            root = EmojiPackDetailActivity.mainPath + "/" + identifier;
        } else {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/emoji_maker/emoji";
        }
        File myDir = new File(root);
        myDir.mkdirs();
        image_name = image_name.replace("png", "webp");
        File file = new File(myDir, image_name);
        if (file.exists()) file.delete();

        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.WEBP, 70, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the URL through Glide to a cached file and then copies its bytes with
     * saveGifImage. The call is asynchronous and returns before anything is written. On failure,
     * only the add path (isCommon false) calls addPackFailed on the UI thread; the button path
     * shows nothing.
     */
    private void saveGif2(String url, final String name, final String id, final boolean isCommon) {
        Glide.with(EmojiPackDetailActivity.this).download(url).apply(new RequestOptions().override(512, 512)).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                Log.d("bacdz", "fail");
                if (!isCommon) runOnUiThread(EmojiPackDetailActivity.this::addPackFailed);
                // Returning false lets Glide also pass the failure on to its target. Returning
                // true below tells Glide the listener has handled the resource itself.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    byte[] bytes = getBytesFromFile(resource);
                    saveGifImage(bytes, name, id, isCommon);
                    Log.d("bacdz", "resource");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }).submit();
    }

    /**
     * Reads the whole file into an array of its length. read may return fewer bytes than asked
     * for, so the loop advances offset until the array is full or read returns -1 at end of
     * stream.
     */
    public byte[] getBytesFromFile(File file) throws IOException {
        long length = file.length();
        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("File is too large!");
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;

        InputStream is = new FileInputStream(file);
        try {
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            is.close();
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // Reached when end of stream came first, for example if the file shrank after its
            // length was taken, leaving offset short of the length.
            throw new IOException("Could not completely read file " + file.getName());
        }

        return bytes;
    }


    /**
     * Writes the GIF bytes to the pack folder or to the public folder. For an add it then starts
     * ResizeGif. Both destinations get a MediaStore row whose DATA column points to the written
     * file.
     */
    public void saveGifImage(byte[] finalBitmap, String image_name, String identifier, boolean isCommon) {
        try {
            File myDir = null;
            if (!isCommon) {
                myDir = new File(EmojiPackDetailActivity.mainPath + "/" + identifier);
            } else {
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/emoji_maker/emoji";
                myDir = new File(root);
            }

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // mkdirs can fail; this second check then skips the write silently, and no ResizeGif
            // starts, so resized never reaches gifNumber.
            if (myDir.exists()) {
                File file = new File(myDir, image_name);
                if (file.exists()) file.delete();

                FileOutputStream out = new FileOutputStream(file);
                out.write(finalBitmap);
                out.flush();
                out.close();
                if (!isCommon) {
                    new ResizeGif(file).execute();
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Log.d("bacdz", "success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts one saved GIF in the background, then on the main thread counts it in resized and
     * may finish the add.
     */
    class ResizeGif extends AsyncTask<Void, Void, Void> {
        private File file;

        public ResizeGif(File file) {
            this.file = file;
        }

        protected Void doInBackground(Void... voids) {
            resizeGif(file);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "resize done: " + file.getName());
            resized++;
            // Same completion test as DownloadOneStickerFileFromURL. Whichever side finishes last
            // sends the intent, and zeroing progress stops the other from sending it again.
            if (resized == gifNumber && progress == stickerPack.getStickers().size() + 1) {
                progress = 0;
                AddToWhatsapp();
            }
        }
    }

    /**
     * Converts the GIF into a WebP beside it by replacing ".gif" with ".webp" in the path,
     * resizing every kept frame to 512 by 512. If the decoder cannot load the file, nothing is
     * written, yet ResizeGif still counts the file as resized.
     */
    private void resizeGif(File file) {
        Log.d(TAG, "resize");
        GifDecoder gifDecoder = new GifDecoder();
        boolean loadResult = gifDecoder.load(file.getPath());

        File outputfile = new File(file.getPath().replace(".gif", ".webp"));
        if (loadResult) {
            try {
                WebpBitmapEncoder encoder = new WebpBitmapEncoder(outputfile);
                encoder.setLoops(0);
                encoder.setDuration(100);
                Log.d(TAG, "decode success" + ":" + gifDecoder.frameNum());
                // Frame thinning by count: a 60-frame GIF keeps frames 0, 4, and so on up to 56,
                // which is 15 frames. A 40-frame GIF keeps every second frame, which is 20 frames.
                // A GIF with 30 or fewer frames keeps all of them.
                if (gifDecoder.frameNum() > 50) {
                    for (int i = 0; i < gifDecoder.frameNum(); i++) {
                        if (i % 4 == 0) {
                            Bitmap bitmap = gifDecoder.frame(i);
                            encoder.writeFrame(ultilsMethod.bitmapResize(bitmap, 512, 512), 50);
                        }
                    }
                } else if (gifDecoder.frameNum() > 30) {
                    for (int i = 0; i < gifDecoder.frameNum(); i++) {
                        if (i % 2 == 0) {
                            Bitmap bitmap = gifDecoder.frame(i);
                            encoder.writeFrame(ultilsMethod.bitmapResize(bitmap, 512, 512), 50);
                        }
                    }
                } else {
                    for (int i = 0; i < gifDecoder.frameNum(); i++) {
                        Bitmap bitmap = gifDecoder.frame(i);
                        encoder.writeFrame(ultilsMethod.bitmapResize(bitmap, 512, 512), 50);
                    }
                }
                encoder.close();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }



    }

    /**
     * Resizes the bitmap to 512 by 512 and writes it twice as frames of a WebP in the pack folder,
     * so a static sticker in a pack with GIFs is still stored in animated form. The name swaps
     * ".png" for ".webp", and an IOException is only logged.
     */
    private void convertBitmapToAnimatedWebp(Bitmap originalBitmap, String filename, String identifier) {
        Bitmap bitmap = ultilsMethod.bitmapResize(originalBitmap, 512, 512);

        File outputDir = new File(mainPath + "/" + identifier);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File outputFile = new File(outputDir, filename.replace(".png", ".webp"));
        try {
            WebpBitmapEncoder encoder = new WebpBitmapEncoder(outputFile);
            encoder.setLoops(0);
            encoder.setDuration(100);
            for (int i = 0; i < 2; i++) {
                encoder.writeFrame(bitmap, 70);
            }
            encoder.close();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Task for the download button: GIFs go to saveGif2 with isCommon true, so they are stored
     * publicly without resizing; other images are decoded and saved as PNG by SaveBitmap.
     */
    class DownloadEmojiFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... positions) {
            try {
                Sticker sticker = stickerPack.getStickers().get(Integer.parseInt(positions[0]));
                if (sticker.imageFileUrl.endsWith("gif")) {
                    Log.d(TAG, sticker.imageFileUrl + " Downloading gif");
                    saveGif2(sticker.imageFileUrl, sticker.imageFileName.replace("webp", "gif"), stickerPack.identifier, true);
                } else {
                    Log.d(TAG, sticker.imageFileUrl + " Downloading png");
                    URL url = new URL(sticker.imageFileUrl);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    SaveBitmap(bitmap, sticker.imageFileName);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            // Counted after the catch, so failed stickers still count and the finish toast still
            // appears. A GIF counts as soon as it is submitted to Glide, not when it is saved.
            synchronized (EmojiPackDetailActivity.this) { download_progress++; }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after each task. Only the task that sees the full count
            // resets the counter, restores the icon and shows the toast.
            if (download_progress == stickerPack.getStickers().size()) {
                download_progress = 0;
                download_icon.setVisibility(View.VISIBLE);
                progress_download.setVisibility(View.GONE);
                Toast.makeText(EmojiPackDetailActivity.this, "Download finished!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
