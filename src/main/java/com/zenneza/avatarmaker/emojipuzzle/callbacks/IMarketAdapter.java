/*
 * Receives the adapter position of an item tapped in MarketAdapter.
 */
package com.zenneza.avatarmaker.emojipuzzle.callbacks;

public interface IMarketAdapter {
    void OnItemClicked(int position);
}
