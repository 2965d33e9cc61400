/*
 * Shows a fixed number of sticker slots for building a WhatsApp pack, each labelled with its
 * 1-based number and showing either a chosen bitmap or an add-picture placeholder. Bitmaps are
 * kept in a map keyed by slot number (position + 1); setSticker fills a slot and refreshes it, and
 * the delete button empties it and reports back through IAddToWhatsappAdapter. Taps on a slot go
 * to the same interface with the 0-based position.
 */
package com.zenneza.avatarmaker.emojipuzzle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.callbacks.IAddToWhatsappAdapter;

import java.util.HashMap;
import java.util.Map;

public class AddToWhatsappAdapter extends RecyclerView.Adapter<AddToWhatsappAdapter.ViewHolder> {

    Context context;
    /**
     * Fixed slot count; getItemCount returns it no matter how many bitmaps are set.
     */
    int size;
    /**
     * Keys are 1-based slot numbers; a null value, as written by delete, counts the same as an
     * absent key.
     */
    private Map<Integer, Bitmap> map;
    IAddToWhatsappAdapter adapter;

    public AddToWhatsappAdapter(Context context, int size, IAddToWhatsappAdapter adapter) {
        this.context = context;
        this.size = size;
        this.adapter = adapter;
        map = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_add_to_whatsapp, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Labels are 1-based: adapter position 0 reads "1".
        holder.position.setText(String.valueOf(position + 1));

        holder.layout.setOnClickListener(view -> adapter.OnItemClicked(position));

        // Filled slots show the bitmap cropped with delete visible; empty ones show the
        // placeholder centered with delete hidden but still taking its space.
        if (map.get(position + 1) != null) {
            Glide.with(context).load(map.get(position + 1)).into(holder.emoji);

            holder.emoji.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.delete.setVisibility(View.VISIBLE);

        } else {
            Glide.with(context).load(ContextCompat.getDrawable(context, R.drawable.add_picture)).into(holder.emoji);
            holder.emoji.setScaleType(ImageView.ScaleType.CENTER);
            holder.delete.setVisibility(View.INVISIBLE);
        }

        // Delete resets the view directly rather than through notifyItemChanged, then clears the
        // map entry and passes the 0-based position to onDeleted.
        holder.delete.setOnClickListener(view -> {
            holder.emoji.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(context).load(ContextCompat.getDrawable(context, R.drawable.add_picture)).into(holder.emoji);
            holder.delete.setVisibility(View.INVISIBLE);
            map.put(position + 1, null);
            adapter.onDeleted(position);
        });
    }

    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * index is the 1-based slot number: setSticker(3, b) stores b under key 3 and refreshes
     * adapter position 2, whose label reads "3". An index outside 1..size is stored but never
     * shown, since binding only reads keys 1..size.
     */
    public void setSticker(int index, Bitmap sticker) {
        map.put(index, sticker);
        notifyItemChanged(index - 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView emoji;
        TextView position;
        ImageView delete;
        RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            emoji = itemView.findViewById(R.id.add_sticker);
            position = itemView.findViewById(R.id.position);
            layout = itemView.findViewById(R.id.tray_icon_layout);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
