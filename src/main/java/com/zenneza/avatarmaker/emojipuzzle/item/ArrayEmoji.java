/*
 * Wraps a downloaded emoji list; only reflective deserialization can fill it.
 */
package com.zenneza.avatarmaker.emojipuzzle.item;

import java.util.List;

public class ArrayEmoji {
    private List<DownloadEmoji> data;

    public List<DownloadEmoji> getData() {
        return data;
    }
}
