/*
 * Builds a Retrofit client with Gson conversion. Its base URL comes from the system property
 * emoji.published.url, falling back to the default. Each call builds a new instance and stores it
 * in the static field.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PublishedRetrofitUtil {
    private static final String BASE_URL = "https://apps.emojistore.example/emoji/";
    private static Retrofit retrofit;

    /**
     * Retrofit rejects a base URL whose path does not end in "/", so an override must keep the
     * trailing slash.
     */
    public static Retrofit getRetrofit() {
        retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(System.getProperty("emoji.published.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }
}
