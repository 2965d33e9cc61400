/*
 * Holds a sticker pack's metadata and its stickers, and carries them through a Parcel. The long
 * constructor delegates to the short one, which always sets animated to false on that path, and
 * then fills the nine extra fields. The Parcel constructor reads the seventeen strings, then
 * animated, version and the sticker list, in exactly the order writeToParcel writes them. Each
 * sticker inside is parcelled by Sticker's own CREATOR, so the pack's parcel format also depends
 * on Sticker's field order.
 */
package com.zenneza.avatarmaker.emojipuzzle.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A sticker pack as kept in MMKV (Parcel) and in Hawk (Gson) and served by StickerContentProvider.
 * Its files live under files/stickers_asset/<identifier>/, the tray under its try/ folder.
 */
public class StickerPack implements Parcelable {
    public String identifier;
    public String name;
    public String publisher;
    /**
     * StickerContentProvider compares a requested file name against this value to decide whether
     * to read from the pack's try/ subfolder.
     */
    public String trayImageFile;
    public String trayImageUrl;
    public String size;
    public String description;
    public String premium;
    public String trusted;
    public String created;
    public String user;
    public String userImage;
    public String userId;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public boolean animated;
    /**
     * The provider reports this as image_data_version, turned into a string.
     */
    private int version;
    /**
     * Stays null until setStickers is called. A null list is written as a null marker and read
     * back as null.
     */
    private List<Sticker> stickers;

    /**
     * Leaves every field at its default: null strings, animated false, version 0 and no sticker
     * list.
     */
    public StickerPack() {
    }

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String trayImageUrl,
                       String size, String description, String premium, String trusted, String created, String user,
                       String userImage, String userId, String publisherEmail, String publisherWebsite,
                       String privacyPolicyWebsite, String licenseAgreementWebsite) {
        // Delegates with animated set to false, so packs built through this constructor always
        // start as not animated.
        this(identifier, name, publisher, trayImageFile, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite, false);
        this.trayImageUrl = trayImageUrl;
        this.size = size;
        this.description = description;
        this.premium = premium;
        this.trusted = trusted;
        this.created = created;
        this.user = user;
        this.userImage = userImage;
        this.userId = userId;
    }

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, boolean animated) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.animated = animated;
    }

    /**
     * Must mirror writeToParcel's order field for field; a mismatch corrupts every value read
     * after it.
     */
    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        trayImageUrl = in.readString();
        size = in.readString();
        description = in.readString();
        premium = in.readString();
        trusted = in.readString();
        created = in.readString();
        user = in.readString();
        userImage = in.readString();
        userId = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        animated = in.readByte() != 0;
        version = in.readInt();
        // Each element is rebuilt through Sticker.CREATOR, which must read in the order
        // Sticker.writeToParcel writes.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(trayImageUrl);
        dest.writeString(size);
        dest.writeString(description);
        dest.writeString(premium);
        dest.writeString(trusted);
        dest.writeString(created);
        dest.writeString(user);
        dest.writeString(userImage);
        dest.writeString(userId);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeByte((byte) (animated ? 1 : 0));
        dest.writeInt(version);
        dest.writeTypedList(stickers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
