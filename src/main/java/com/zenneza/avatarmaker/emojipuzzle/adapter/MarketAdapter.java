/*
 * Shows DownloadEmoji items in a RecyclerView. Binding has Glide load each item's path into
 * item_market's image and sets a click listener that passes the holder's position to the
 * IMarketAdapter callback, which decides what a tap does.
 */
package com.zenneza.avatarmaker.emojipuzzle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IMarketAdapter;
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji;

import java.util.List;

/**
 * Emoji grid; a tap reports the tapped position to the callback.
 */
public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.ViewHolder> {
    private Context context;
    private List<DownloadEmoji> items;
    private IMarketAdapter callback;

    public MarketAdapter(Context context, List<DownloadEmoji> items, IMarketAdapter callback) {
        this.context = context;
        // items is shared with the caller; RecommendFragment fills it and then notifies the
        // adapter.
        this.items = items;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(items.get(position).getPath()).into(holder.emoji);
        // getAdapterPosition is read at click time, not captured at bind time, so the callback
        // gets the current position even if items moved after binding.
        holder.itemView.setOnClickListener(v -> callback.OnItemClicked(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emoji;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            emoji = itemView.findViewById(R.id.iv_emoji_market);
        }
    }
}
