/*
 * Grid adapter that shows each ItemModeWallpaper as a square image loaded by Glide from its link.
 * Views are inflated once and reused through a ViewHolder kept in the view tag.
 */
package com.zenneza.avatarmaker.emojipuzzle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemModeWallpaper;

import java.util.List;

public class AdapterCreateEmoji extends ArrayAdapter<ItemModeWallpaper> {

    public AdapterCreateEmoji(Context context, int layoutResourceId, List<ItemModeWallpaper> data) {
        super(context, layoutResourceId, data);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.item_grid_emoji, parent, false);
            holder.imEmoji = convertView.findViewById(R.id.imgGridEmoji);
            // Cells are square and one sixth of the screen width: on a 1080 px wide screen each
            // image is 180 x 180 px. Sizing happens only when a view is inflated, since recycled
            // views keep these params.
            int sizeWidth = getContext().getResources().getDisplayMetrics().widthPixels / 6;
            int sizeHeight = sizeWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeWidth, sizeHeight);
            holder.imEmoji.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemModeWallpaper imageItem = getItem(position);
        // A null item leaves whatever image the recycled view showed before.
        if (imageItem != null) {
            Glide.with(getContext()).load(imageItem.getLink()).into(holder.imEmoji);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imEmoji;
    }
}
