/*
 * Shows a row of album photo thumbnails, drawing the one marked chosen larger, and reports taps to
 * the PreViewCallBack by adapter position. The caller owns arrPhoto and its choice flags; after
 * changing isChoose it must notify the adapter for the sizes to update.
 */
package com.zenneza.avatarmaker.emojipuzzle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenneza.avatarmaker.emojipuzzle.R;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemPhoto;

import java.util.ArrayList;

public class AdapterPreViewAlbum extends RecyclerView.Adapter<AdapterPreViewAlbum.PreviewHolder> {
    private PreViewCallBack callBack;
    private ArrayList<ItemPhoto> arrPhoto;
    private Context context;

    public AdapterPreViewAlbum(PreViewCallBack callBack, ArrayList<ItemPhoto> arrPhoto, Context context) {
        this.callBack = callBack;
        this.arrPhoto = arrPhoto;
        this.context = context;

    }


    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_preview_album, parent, false);
        return new PreviewHolder(v,callBack);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, final int positionItem) {

        // The chosen item uses the p50dp dimension and every other item p45dp; both branches set
        // params on each bind because reused holders would otherwise keep the previous item's
        // size.
        if(arrPhoto.get(positionItem).isChoose()){
            int sizeWidth = (int) context.getResources().getDimension(R.dimen.p50dp);
            int sizeHeight = sizeWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeWidth, sizeHeight);
            holder.imShow.setLayoutParams(params);
        }
        else{
            int sizeWidth = (int) context.getResources().getDimension(R.dimen.p45dp);
            int sizeHeight = sizeWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeWidth, sizeHeight);
            holder.imShow.setLayoutParams(params);
        }
        // Glide loads each link into the reused ImageView, replacing any earlier request for that
        // view.
        Glide.with(context).load(arrPhoto.get(positionItem).getLink()).into(holder.imShow);
    }

    @Override
    public int getItemCount() {
        return arrPhoto.size();
    }

    class PreviewHolder extends RecyclerView.ViewHolder {
        private ImageView imShow;
        private PreViewCallBack callBack;

        PreviewHolder(View itemView, PreViewCallBack callBack) {
            super(itemView);
            this.callBack = callBack;
            imShow = itemView.findViewById(R.id.im_preview_album);
            imShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition is read at click time, so it gives the holder's current position
                    // rather than the one it was bound with.
                    callBack.callBack(getPosition());
                }
            });
        }
    }

    /**
     * Called with the tapped item's position by the screen that passes itself to the adapter.
     */
    public interface PreViewCallBack {
        void callBack(int position);
    }
}
