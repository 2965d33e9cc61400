package com.zenneza.avatarmaker.emojipuzzle.item;

import com.google.gson.annotations.SerializedName;

public class DownloadEmoji {
    // The published-emoji server names the image URL "path", the emoji.gg API names it "image".
    @SerializedName(value = "path", alternate = {"image"})
    private String path;

    public DownloadEmoji(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
