package me.calrolix.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import me.calrolix.R;

/**
 * Asks for a comment when a rating is low. The buttons and their actions are set by the caller;
 * the comment stays readable through {@link #getComment()} after the dialog has closed.
 */
public class RatingFeedbackDialog extends CalrolixDialog {

    public static final String TAG = RatingFeedbackDialog.class.getSimpleName();

    private EditText mCommentInput;
    private String mComment;

    public static RatingFeedbackDialog newInstance() {
        RatingFeedbackDialog dialog = new RatingFeedbackDialog();
        dialog.setContentView(R.layout.dialog_rating_feedback);
        dialog.setTag(TAG);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCommentInput = (EditText) view.findViewById(R.id.rating_comment);
    }

    /**
     * The comment is copied before super, which posts the positive action and dismisses the
     * dialog, so the action can read it.
     */
    @Override
    protected void onPositiveButtonPressed() {
        mComment = mCommentInput.getText().toString();
        super.onPositiveButtonPressed();
    }

    /**
     * @return the comment entered when the positive button was pressed, or null before that.
     */
    public String getComment() {
        return mComment;
    }
}
