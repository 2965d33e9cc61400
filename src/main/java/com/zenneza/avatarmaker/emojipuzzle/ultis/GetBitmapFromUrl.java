/*
 * Downloads an image from a URL on a background thread, then acts on the result on the UI thread.
 * By default it saves the bitmap through UltilsMethod.saveBitmap. When the share flag is set it
 * hands the bitmap to SaveBitmapToCache instead. A failed download shows a toast.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetBitmapFromUrl extends AsyncTask<Bitmap, Void, Bitmap> {
    private Context context;
    private String src;
    private UltilsMethod ultilsMethod;
    private boolean isShare;
    public GetBitmapFromUrl(Context context, String src, boolean isShare){
        this.context = context;
        this.src = src;
        this.isShare = isShare;
        ultilsMethod = new UltilsMethod(context);
    }
    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url
                    .openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap == null) {
            Toast.makeText(context, "Download failed!", Toast.LENGTH_LONG).show();
        } else if (!isShare) {
            ultilsMethod.saveBitmap(bitmap, false);
            Toast.makeText(context, "Emoji saved to your photo album, Send emoji picture from gallery to friend when you want", Toast.LENGTH_LONG).show();
        } else {
            new SaveBitmapToCache(context, bitmap).execute();
        }
    }
}
