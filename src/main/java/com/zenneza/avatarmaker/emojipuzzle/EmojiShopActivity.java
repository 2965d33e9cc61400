package com.zenneza.avatarmaker.emojipuzzle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The Text in Emoji screen. The first commit holds none of its features, so it is a plain screen.
 */
public class EmojiShopActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_emojishop_activity);
    }
}
