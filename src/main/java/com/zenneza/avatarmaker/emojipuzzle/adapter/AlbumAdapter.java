/*
 * Adapts a list of ItemPhoto for a GridView: each cell inflates item_album, and Glide loads the
 * item's link into its image view.
 */
package com.zenneza.avatarmaker.emojipuzzle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemPhoto;

import java.util.ArrayList;

/**
 * Grid of saved emoji files; each cell shows the photo at its link.
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ItemPhoto> arrPhoto;

    public AlbumAdapter(Context context, ArrayList<ItemPhoto> arrPhoto) {
        this.context = context;
        // The caller's list is held as given, so changes to it show once the grid is refreshed.
        this.arrPhoto = arrPhoto;
    }

    @Override
    public int getCount() {
        return arrPhoto.size();
    }

    @Override
    public Object getItem(int position) {
        return arrPhoto.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled cell, so inflation happens only for new cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        }
        ImageView imPhoto = convertView.findViewById(R.id.im_item_photo);
        Glide.with(context).load(arrPhoto.get(position).getLink()).into(imPhoto);
        return convertView;
    }
}
