package com.zenneza.avatarmaker.emojipuzzle.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.zenneza.avatarmaker.emojipuzzle.BuildConfig;
import com.zenneza.avatarmaker.emojipuzzle.item.Sticker;
import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves WhatsApp the sticker packs kept in Hawk under "whatsapp_sticker_packs", by WhatsApp's
 * public sticker content provider contract: metadata, metadata/<id>, stickers/<id> and
 * stickers_asset/<id>/<file>. Files come from files/stickers_asset/<id>/, the tray from its try/.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * All four URI patterns hang off this build-time authority, which getType also uses to build
     * the cursor MIME types.
     */
    private static final String AUTHORITY = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
    private static final int METADATA = 1, METADATA_SINGLE = 2, STICKERS = 3, STICKER_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        // The asterisk matches exactly one path segment, so metadata/<id> names one pack.
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        // Two segments, the pack identifier and the file name, which openAssetFile reads as path
        // segments 1 and 2.
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_ASSET);
    }

    /**
     * Column order must match the Object[] rows built in query, value for value.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"};
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    @Override
    public boolean onCreate() {
        // Does no setup; Hawk is built lazily in getPacks instead.
        return true;
    }

    private List<StickerPack> getPacks() {
        // The provider can be queried before anything else in this process has built Hawk, so it
        // builds Hawk here first.
        if (!Hawk.isBuilt()) {
            Hawk.init(getContext()).build();
        }
        // Falls back to an empty list when the key is absent, and the null check also covers a
        // stored null.
        List<StickerPack> packs = Hawk.get("whatsapp_sticker_packs", new ArrayList<StickerPack>());
        return packs == null ? new ArrayList<>() : packs;
    }

    /**
     * Scans the packs in stored order and returns the first one with an equal identifier, or null
     * if none matches.
     */
    private StickerPack getPack(String identifier) {
        for (StickerPack pack : getPacks()) {
            if (identifier.equals(pack.identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == METADATA || match == METADATA_SINGLE) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            for (StickerPack pack : getPacks()) {
                // metadata returns every pack, while metadata/<id> keeps only packs whose
                // identifier equals the last segment. For example, metadata/abc yields no row when
                // no pack has identifier abc.
                if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment())) {
                    // Both store-link columns are empty strings, the will-not-cache flag is 0, and
                    // animated is sent as 1 or 0.
                    cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "",
                            pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite,
                            pack.licenseAgreementWebsite, String.valueOf(pack.getVersion()), 0, pack.animated ? 1 : 0});
                }
            }
            return cursor;
        } else if (match == STICKERS) {
            MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
            StickerPack pack = getPack(uri.getLastPathSegment());
            if (pack != null && pack.getStickers() != null) {
                for (Sticker sticker : pack.getStickers()) {
                    // Joins the emojis with commas, so a list of two emojis becomes "a,b"; a null
                    // list becomes an empty string.
                    cursor.addRow(new Object[]{sticker.imageFileName, sticker.emojis == null ? "" : TextUtils.join(",", sticker.emojis)});
                }
            }
            return cursor;
        }
        // stickers_asset and unknown URIs are not queryable; file URIs go through openAssetFile.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKER_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // For stickers_asset/pack1/tray.png the segments are [stickers_asset, pack1, tray.png].
        List<String> segments = uri.getPathSegments();
        String identifier = segments.get(1), fileName = segments.get(2);
        StickerPack pack = getPack(identifier);
        File dir = new File(getContext().getFilesDir(), "stickers_asset/" + identifier);
        // Only the tray image lives in try/; every other file, and any file of an unknown pack, is
        // looked up at the pack folder's root.
        if (pack != null && fileName.equals(pack.trayImageFile)) {
            dir = new File(dir, "try");
        }
        // Opens the file read-only with unknown length. A missing file makes
        // ParcelFileDescriptor.open throw FileNotFoundException to the caller.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(dir, fileName), ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKER_ASSET:
                // Decided by extension alone: .png is image/png, and every other name is reported
                // as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Insert, delete and update all throw, so callers can only read.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
