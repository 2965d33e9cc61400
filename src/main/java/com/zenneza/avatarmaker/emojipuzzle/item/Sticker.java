/*
 * Describes one sticker and lets Android carry it through a Parcel. writeToParcel writes the six
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. Neither public constructor sets size, so it stays 0 unless assigned directly or
 * read from a parcel.
 */
package com.zenneza.avatarmaker.emojipuzzle.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a StickerPack. imageFileName is the file's name in the pack folder and in the
 * sticker provider; imageFileUrl is where it comes from (a URL or, for own packs, that file name).
 */
public class Sticker implements Parcelable {
    public String imageFileThum;
    public String imageFileUrl;
    public String imageFileName;
    public List<String> emojis;
    public long size;
    public boolean animated;

    public Sticker() {
    }

    public Sticker(String imageFileThum, String imageFileUrl, String imageFileName, List<String> emojis, boolean animated) {
        this.imageFileThum = imageFileThum;
        this.imageFileUrl = imageFileUrl;
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        this.animated = animated;
    }

    /**
     * The reads must follow writeToParcel's order exactly. A field added to one method and not the
     * other shifts every later value.
     */
    protected Sticker(Parcel in) {
        imageFileThum = in.readString();
        imageFileUrl = in.readString();
        imageFileName = in.readString();
        // A null emojis list survives the round trip as null, since writeStringList writes a null
        // marker for it.
        emojis = in.createStringArrayList();
        size = in.readLong();
        animated = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileThum);
        dest.writeString(imageFileUrl);
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
        // animated travels as the byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte((byte) (animated ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
