// Stand-in for Tencent MMKV (its native library cannot load on the JVM): a small key-value store
// kept in one properties file under the root directory; string sets are stored as JSON arrays,
// Parcelables as Base64 of their Parcel bytes, read back through the class's CREATOR.
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;
    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Returns the root directory, files/mmkv. */
    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        rootDir = root.getAbsolutePath();
        defaultInstance = null;
        return rootDir;
    }

    /** One shared instance per root, as every caller must see the others' writes. */
    public static synchronized MMKV defaultMMKV() {
        // Before initialize, rootDir is null and the file resolves to mmkv.default in the working
        // directory, while MMKV throws IllegalStateException when it is not initialized.
        if (defaultInstance == null) defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        return defaultInstance;
    }

    public synchronized boolean encode(String key, Set<String> value) {
        return put(key, new JSONArray(value).toString());
    }

    public synchronized boolean encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        parcel.recycle();
        return put(key, data);
    }

    public synchronized Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        String data = values.getProperty(key);
        if (data == null) return defaultValue;
        try {
            JSONArray array = new JSONArray(data);
            Set<String> set = new HashSet<>();
            for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
            return set;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass, T defaultValue) {
        String data = values.getProperty(key);
        if (data == null) return defaultValue;
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            return defaultValue;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Each encode rewrites the whole properties file and reports an IOException as false, while
     * MMKV writes into its memory-mapped file.
     */
    private boolean put(String key, String data) {
        values.setProperty(key, data);
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
