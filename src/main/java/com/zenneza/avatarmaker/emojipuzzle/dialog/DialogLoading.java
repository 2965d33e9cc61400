package com.zenneza.avatarmaker.emojipuzzle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zenneza.avatarmaker.emojipuzzle.R;

/**
 * A progress spinner with a line of text. Not cancelable: the code that shows it dismisses it.
 */
public class DialogLoading extends Dialog {
    public DialogLoading(Context context, String text) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_dialog_loading)).setText(text);
    }
}
