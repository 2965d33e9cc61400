package com.zenneza.avatarmaker.emojipuzzle.webp.graphics;

import android.graphics.Bitmap;

import com.aureusapps.android.webpandroid.encoder.WebPAnimEncoder;
import com.aureusapps.android.webpandroid.encoder.WebPAnimEncoderOptions;
import com.aureusapps.android.webpandroid.encoder.WebPFrame;
import com.aureusapps.android.webpandroid.encoder.WebPMuxAnimParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an animated WebP file: frames are collected, each shown for the set duration, and on
 * close written through the webp-android animation encoder. The canvas takes the first frame's
 * size; a loop count of 0 repeats forever.
 */
public class WebpBitmapEncoder {
    private final File file;
    private final List<Bitmap> frames = new ArrayList<>();
    private int loops = 0;
    private int duration = 100;

    public WebpBitmapEncoder(File file) throws IOException {
        if (file.isDirectory()) {
            throw new IOException("Not a file: " + file);
        }
        this.file = file;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The quality is not used: frames are stored losslessly. */
    public void writeFrame(Bitmap bitmap, int quality) {
        frames.add(bitmap);
    }

    public void close() throws IOException {
        if (frames.isEmpty()) {
            throw new IOException("No frames");
        }
        WebPAnimEncoder encoder = new WebPAnimEncoder(frames.get(0).getWidth(), frames.get(0).getHeight(),
                new WebPAnimEncoderOptions(new WebPMuxAnimParams(loops)));
        for (int i = 0; i < frames.size(); i++) {
            encoder.addFrame(new WebPFrame(frames.get(i), (long) i * duration));
        }
        encoder.assemble((long) frames.size() * duration, file.getPath());
        encoder.release();
    }
}
