/*
 * Callback for a list's item taps and deletions, both by adapter position.
 */
package com.zenneza.avatarmaker.emojipuzzle.callbacks;

public interface IAddToWhatsappAdapter {
    void OnItemClicked(int position);

    void onDeleted(int position);
}
