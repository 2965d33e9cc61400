package com.zenneza.avatarmaker.emojipuzzle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The Emoji Maker screen. The first commit holds none of its features, so it is a plain screen;
 * it closes the loading dialog that MainActivity's Emoji Maker button opened.
 */
public class ActivityZenneZa extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_maker);
        if (MainActivity.dialogLoading != null && MainActivity.dialogLoading.isShowing()) {
            MainActivity.dialogLoading.dismiss();
        }
    }
}
