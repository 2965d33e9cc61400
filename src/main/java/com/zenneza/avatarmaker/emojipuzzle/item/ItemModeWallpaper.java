/*
 * Holds one wallpaper link, which is set only at construction.
 */
package com.zenneza.avatarmaker.emojipuzzle.item;

public class ItemModeWallpaper {
    private String link;

    public ItemModeWallpaper(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
