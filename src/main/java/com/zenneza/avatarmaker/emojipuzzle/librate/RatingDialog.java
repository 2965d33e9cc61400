/*
 * Asks for a star rating and reports the user's actions to one listener. Submit sends the current
 * rating and the stored close flag, Maybe calls maybe, and both then dismiss the dialog. Any
 * dismissal calls onDismiss, so a button press yields its own callback followed by onDismiss.
 * changeTitle swaps the two texts before or while the dialog is shown.
 */
package com.zenneza.avatarmaker.emojipuzzle.librate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenneza.avatarmaker.emojipuzzle.R;

/**
 * Asks for a star rating. Submit reports the rating through the listener and closes the dialog.
 */
public class RatingDialog extends Dialog {
    public interface RatingDialogInterFace {
        void onRatingChanged(float rating);

        void onSubmit(float rating, boolean close);

        void maybe();

        void onDismiss();
    }

    /**
     * Every callback calls this field without a check, so setRatingDialogListener must run before
     * the dialog is shown or touched.
     */
    private RatingDialogInterFace listener;
    private TextView tvTitle, tvContent;
    private RatingBar ratingBar;
    private boolean close;

    public RatingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialogmain);
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvDes);
        ratingBar = findViewById(R.id.rotationratingbar_main);
        // Ignores fromUser, so every rating change, including a programmatic one, reaches
        // onRatingChanged.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> listener.onRatingChanged(rating));
        findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            listener.onSubmit(ratingBar.getRating(), close);
            // dismiss fires the dismiss listener, so onDismiss always follows onSubmit.
            dismiss();
        });
        findViewById(R.id.btnMaybe).setOnClickListener(v -> {
            listener.maybe();
            dismiss();
        });
        setOnDismissListener(d -> listener.onDismiss());
    }

    public void setRatingDialogListener(RatingDialogInterFace listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog unless the activity is finishing; close is handed on to onSubmit.
     */
    public void showDialog(boolean close, Activity activity) {
        // Kept until Submit is pressed; it is stored even when the dialog is not shown because the
        // activity is finishing.
        this.close = close;
        if (!activity.isFinishing()) {
            show();
        }
    }

    public void changeTitle(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }
}
