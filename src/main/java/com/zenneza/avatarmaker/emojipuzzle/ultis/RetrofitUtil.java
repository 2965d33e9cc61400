/*
 * Builds a Retrofit client with Gson conversion. Its base URL comes from the system property
 * emoji.api.url, falling back to the default, and each call stores a new instance in the static
 * field.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static final String BASE_URL = "https://emoji.gg/api/";
    private static Retrofit retrofit;

    /**
     * An overriding URL must end in "/", because Retrofit rejects base URLs without the trailing
     * slash.
     */
    public static Retrofit getRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("emoji.api.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }
}
