package com.zenneza.avatarmaker.emojipuzzle.callbacks;

import com.google.gson.JsonArray;
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The emoji.gg API behind RetrofitUtil. "." resolves to the base URL itself.
 */
public interface IEmojiGGService {
    @GET(".")
    Call<List<DownloadEmoji>> getEmojis();

    @GET("packs")
    Call<JsonArray> getPacks();
}
