/*
 * Binds StickerPack rows into item_pack: the name, the sticker count with the emoji string, and
 * the tray image, then a click listener that starts one of two screens with the pack in the
 * intent. mode is fixed at construction and decides both where the tray comes from and which
 * screen a tap opens.
 */
package com.zenneza.avatarmaker.emojipuzzle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.AddToWhatsappActivity;
import com.zenneza.avatarmaker.emojipuzzle.EmojiPackDetailActivity;
import com.zenneza.avatarmaker.emojipuzzle.MyPackActivity;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.item.StickerPack;

import java.io.File;
import java.util.List;

/**
 * Pack list. Mode 1 lists the user's own packs (tray read from files/stickers_asset/<id>/try/) and
 * a tap opens AddToWhatsappActivity to edit; mode 0 lists online packs and a tap opens the detail.
 */
public class PackAdapter extends RecyclerView.Adapter<PackAdapter.ViewHolder> {
    private Context context;
    private List<StickerPack> packs;
    /**
     * Only the value 1 is checked; every other value behaves as mode 0.
     */
    private int mode;

    public PackAdapter(Context context, List<StickerPack> packs, int mode) {
        this.context = context;
        this.packs = packs;
        this.mode = mode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StickerPack pack = packs.get(position);
        holder.name.setText(pack.name);
        // Null stickers count as 0; a pack with 12 stickers shows "12 " followed by the emoji
        // string.
        holder.size.setText((pack.getStickers() == null ? 0 : pack.getStickers().size()) + " " + context.getString(R.string.emoji));
        if (mode == 1) {
            // In mode 1, trayImageUrl holds a file name under the app's private files dir, giving
            // files/stickers_asset/<identifier>/try/<trayImageUrl>; in mode 0 it is a URL.
            Glide.with(context).load(new File(context.getFilesDir(), "stickers_asset/" + pack.identifier + "/try/" + pack.trayImageUrl)).into(holder.tray);
        } else {
            Glide.with(context).load(pack.trayImageUrl).into(holder.tray);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mode == 1) {
                // The pack travels under the key "1" and its name under MyPackActivity.PACK_NAME,
                // so the receiving screen must read the same keys.
                context.startActivity(new Intent(context, AddToWhatsappActivity.class)
                        .putExtra("1", pack).putExtra(MyPackActivity.PACK_NAME, pack.name));
            } else {
                // The key "sticker_pack" must match what the detail screen reads.
                context.startActivity(new Intent(context, EmojiPackDetailActivity.class).putExtra("sticker_pack", pack));
            }
        });
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, size;
        ImageView tray;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_pack_name);
            size = itemView.findViewById(R.id.item_pack_size);
            tray = itemView.findViewById(R.id.pack_try_image);
        }
    }
}
