/*
 * Backs a ViewPager2 with a list of DownloadEmoji: each page inflates market_item_2, the holder
 * keeps its emoji_image view, and binding has Glide load the item's path.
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
import com.zenneza.avatarmaker.emojipuzzle.item.DownloadEmoji;

import java.util.List;

/**
 * Pages of the emoji dialog's ViewPager2, one emoji image per page.
 */
public class MarketViewPagerAdapter extends RecyclerView.Adapter<MarketViewPagerAdapter.ViewHolder> {
    private Context context;
    private List<DownloadEmoji> items;

    public MarketViewPagerAdapter(Context context, List<DownloadEmoji> items) {
        this.context = context;
        // The list is held as given, so the page count follows its size at each getItemCount call.
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 requires match_parent pages; market_item_2 is laid out that way.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.market_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide loads asynchronously, so the page shows the image once it arrives, not during
        // binding.
        Glide.with(context).load(items.get(position).getPath()).into(holder.emoji);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emoji;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            emoji = itemView.findViewById(R.id.emoji_image);
        }
    }
}
