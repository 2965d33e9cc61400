/*
 * Saves the bitmap on AsyncTask's background thread and shares it on the main thread.
 * doInBackground returns a content URI, or null when there is no bitmap or the write fails.
 * onPostExecute starts the share chooser only when it receives a URI.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the bitmap as cache/images/image.png and shares it through the app's FileProvider
 * (authority <package>.provider, paths R.xml.provider_paths). A null bitmap shares nothing.
 */
public class SaveBitmapToCache extends AsyncTask<Void, Void, Uri> {
    private Context context;
    private Bitmap bitmap;

    public SaveBitmapToCache(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        // The fixed name means each share overwrites the previous image.
        File file = new File(dir, "image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns null, so onPostExecute shares nothing.
            return null;
        }
        // The authority is built from the package name and must match the declared FileProvider's
        // authority, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding any storage permission.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share emoji"));
    }
}
