/*
 * Retrofit service with one GET on get_all_emoji.php, whose body is read as ArrayEmoji.
 */
package com.zenneza.avatarmaker.emojipuzzle.callbacks;

import com.zenneza.avatarmaker.emojipuzzle.item.ArrayEmoji;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IPublishedEmojiService {
    @GET("get_all_emoji.php")
    Call<ArrayEmoji> getAllEmoji();
}
