/*
 * Builds the album from the files in Pictures/emoji_maker/emoji on public external storage and
 * shows them through AlbumAdapter in a grid. The listing order is reversed before display, and the
 * back image closes the screen.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneza.avatarmaker.emojipuzzle.adapter.AlbumAdapter;
import com.zenneza.avatarmaker.emojipuzzle.item.ItemPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the saved emojis of Pictures/emoji_maker/emoji in a grid.
 */
public class ActivityAlbum extends AppCompatActivity {
    private final ArrayList<ItemPhoto> arrEmoji = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        findViewById(R.id.imgBack).setOnClickListener(view -> finish());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/emoji_maker/emoji");
        try {
            // listFiles() is null when the folder is missing; the album then stays empty.
            for (File file : folder.listFiles()) {
                arrEmoji.add(new ItemPhoto(file.getPath(), false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reverses whatever order listFiles returned; after a caught error, the list holds only
        // the files added before it.
        Collections.reverse(arrEmoji);
        ((GridView) findViewById(R.id.gvEmoji)).setAdapter(new AlbumAdapter(this, arrEmoji));
    }
}
