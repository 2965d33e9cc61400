/*
 * Holds a photo link and a selection flag. The link never changes, while setChoose can flip the
 * flag at any time.
 */
package com.zenneza.avatarmaker.emojipuzzle.item;

public class ItemPhoto {
    private String link;
    private boolean choose;

    public ItemPhoto(String link, boolean choose) {
        this.link = link;
        this.choose = choose;
    }

    public String getLink() {
        return link;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
