/*
 * Adapts a pack's sticker list for a RecyclerView: each row inflates item_emoji_detail, the holder
 * caches its image view, and binding has Glide load the sticker's imageFileUrl.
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
import com.zenneza.avatarmaker.emojipuzzle.item.Sticker;

import java.util.List;

/**
 * Sticker grid of a pack; each cell loads the sticker's image URL.
 */
public class EmojiPackDetailAdapter extends RecyclerView.Adapter<EmojiPackDetailAdapter.ViewHolder> {
    private Context context;
    private List<Sticker> stickers;

    public EmojiPackDetailAdapter(Context context, List<Sticker> stickers) {
        this.context = context;
        // The list is held, not copied, so the owner must call a notify method after changing it.
        this.stickers = stickers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_emoji_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide replaces any earlier request on the recycled view, so a reused cell ends up with
        // this sticker's image, not the old one.
        Glide.with(context).load(stickers.get(position).imageFileUrl).into(holder.emoji);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emoji;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            emoji = itemView.findViewById(R.id.iv_emoji_detail);
        }
    }
}
