package com.zenneza.avatarmaker.emojipuzzle.librate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import com.zenneza.avatarmaker.emojipuzzle.R;

/**
 * Asks for feedback text. Send reports the text through the listener and closes the dialog.
 */
public class FeedbackDialog extends Dialog {
    public interface FeedbackDialogInterFace {
        void onSubmit(String txt_feedback, boolean close);

        void onDismiss();
    }

    private FeedbackDialogInterFace listener;
    private boolean close;

    public FeedbackDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedbackmain);
        EditText edtFeedback = findViewById(R.id.edtFeedback);
        findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            listener.onSubmit(edtFeedback.getText().toString(), close);
            dismiss();
        });
        setOnDismissListener(d -> listener.onDismiss());
    }

    public void setFeedbackDialogListener(FeedbackDialogInterFace listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog unless the activity is finishing; close is handed on to onSubmit.
     */
    public void showDialog(boolean close, Activity activity) {
        this.close = close;
        if (!activity.isFinishing()) {
            show();
        }
    }
}
