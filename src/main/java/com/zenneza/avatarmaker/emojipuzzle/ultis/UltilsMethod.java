/*
 * Bundles device helpers: a network check, preference writes, bitmap loading, scaling and saving
 * to the public Pictures album, recursive deletion, and store and email intents. Only saveBitmap
 * uses the context given at construction, to tell the media scanner about a new file. The other
 * methods take the context or activity they need as a parameter.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class UltilsMethod {
    /**
     * Used only by saveBitmap when it calls refreshGallery.
     */
    private Context context;

    public UltilsMethod(Context context) {
        this.context = context;
    }

    public boolean isInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no active network, which gives false.
        return info != null && info.isConnected();
    }

    public void SaveInt(SharedPreferences sharedPreferences, String key, int value) {
        // apply writes in the background, so a read right after sees the new value in memory even
        // before it reaches disk.
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Saves the bitmap as a new PNG in Pictures/emoji_maker/emoji (the album) and tells the media
     * scanner. A null bitmap saves nothing; recycle frees the bitmap afterwards.
     */
    public void saveBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "emoji_maker/emoji");
        dir.mkdirs();
        // A millisecond timestamp names each file, so successive saves create new files instead of
        // overwriting.
        File file = new File(dir, "emoji_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The media scan runs only after the write succeeded; any exception skips it.
            refreshGallery(context, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycling happens even when saving failed, and afterwards the caller must not draw or
        // reuse the bitmap.
        if (recycle) {
            bitmap.recycle();
        }
    }

    public Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio.
     */
    public Bitmap scaleBitmapAndKeepRation(Bitmap bitmap, int width, int height) {
        // The scale of a Matrix.ScaleToFit.CENTER fit; createScaledBitmap applies it as a matrix.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // A 200x100 bitmap fitted into 50x50 gives scale min(0.25, 0.5) = 0.25, so the result is
        // 50x25.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public Bitmap bitmapResize(Bitmap bitmap, int width, int height) {
        // Unlike scaleBitmapAndKeepRation, this stretches to the exact size, distorting images
        // whose aspect ratio differs.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public boolean deleteRecursive(File file) {
        // listFiles returns null for a plain file, which ends the recursion. The result is only
        // the top-level delete, which fails if any child could not be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    public void refreshGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public void rateApp(Activity activity) {
        // The market scheme opens an installed store app. When no app handles it, the catch opens
        // the store's web page for the same package instead.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public void sendFeedback(Activity activity, String feedback) {
        // A mailto URI with no address restricts SENDTO to email apps and leaves the recipient for
        // the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, feedback);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }
}
