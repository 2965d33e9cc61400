/*
 * Fetches the emoji.gg pack list once in onCreate through Retrofit, turns each JSON object into a
 * StickerPack and appends it to the list PackAdapter already shows, then refreshes the adapter.
 * Taps are handled by the adapter in mode 0. Failures are only logged, which leaves the list
 * empty.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneza.avatarmaker.emojipuzzle.adapter.PackAdapter;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IEmojiGGService;
import com.zenneza.avatarmaker.emojipuzzle.item.Sticker;
import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;
import com.zenneza.avatarmaker.emojipuzzle.ultis.RetrofitUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the emoji.gg packs; a tap opens EmojiPackDetailActivity (PackAdapter mode 0).
 */
public class EmojiPackActivity extends AppCompatActivity {
    private static final String TAG = "EmojiPack";
    /**
     * This is the same list object PackAdapter reads, so appending here and calling
     * notifyDataSetChanged is enough to show new packs.
     */
    private final List<StickerPack> stickerPacks = new ArrayList<>();
    private PackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_emoji);
        RecyclerView rvPack = findViewById(R.id.rv_pack_emoji);
        rvPack.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PackAdapter(this, stickerPacks, 0);
        rvPack.setAdapter(adapter);

        // enqueue runs the request off the main thread and Retrofit delivers the callback on the
        // Android main thread, so the list and adapter are touched on that thread.
        RetrofitUtil.getRetrofit().create(IEmojiGGService.class).getPacks().enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code() == 200 && response.body() != null) {
                    for (JsonElement element : response.body()) {
                        stickerPacks.add(toStickerPack(element.getAsJsonObject()));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d(TAG, "load fail: code " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.d(TAG, "load fail: " + t.getMessage());
            }
        });
    }

    /**
     * {id,name,description,image,amount,emojis:[urls]} to a pack with one sticker per url. Sticker
     * file names end in .webp, as EmojiPackDetailActivity writes them; it saves the tray under the
     * last sticker's name with .png, so that is the tray file.
     */
    private StickerPack toStickerPack(JsonObject object) {
        StickerPack pack = new StickerPack();
        // id, name, image and amount must be present: a missing key makes get() return null, and
        // the getAsString() call then throws.
        pack.identifier = object.get("id").getAsString();
        pack.name = object.get("name").getAsString();
        pack.publisher = "emoji.gg";
        pack.trayImageUrl = object.get("image").getAsString();
        pack.size = object.get("amount").getAsString();
        List<Sticker> stickers = new ArrayList<>();
        for (JsonElement emoji : object.getAsJsonArray("emojis")) {
            String url = emoji.getAsString();
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            int dot = fileName.lastIndexOf('.');
            // Example: a url ending in x/abc.gif gives abc.gif, then abc.webp; a name without a
            // dot just gets .webp appended.
            fileName = (dot < 0 ? fileName : fileName.substring(0, dot)) + ".webp";
            // |= keeps animated true once any url ends in gif.
            pack.animated |= url.endsWith("gif");
            stickers.add(new Sticker(url, url, fileName, new ArrayList<>(), false));
        }
        // replace swaps every webp in the name, so webp-cat.webp becomes png-cat.png. With no
        // emojis, the tray file falls back to the tray url.
        pack.trayImageFile = stickers.isEmpty() ? pack.trayImageUrl : stickers.get(stickers.size() - 1).imageFileName.replace("webp", "png");
        pack.setStickers(stickers);
        return pack;
    }
}
