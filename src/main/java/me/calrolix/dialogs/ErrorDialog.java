/*
 * Shows an error with a title, a message and a call-for-help button that opens CallHelpDialog.
 * Factories and setters store either resource IDs or plain strings in the fragment arguments.
 * onAttach resolves them, with an ID taking precedence over a string, and falls back to default
 * title and message resources. onCreateView then puts the results into the layout.
 */
package me.calrolix.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.mobile.sdk.model.CalrolixError;
import me.calrolix.mobile.sdk.model.CalrolixException;

public class ErrorDialog extends CalrolixDialog {
    private static final String TAG = ErrorDialog.class.getSimpleName();

    private static final String NAME = ErrorDialog.class.getCanonicalName();
    private static final String ARG_TITLE = NAME + ".TITLE";
    private static final String ARG_TITLE_ID = NAME + ".TITLE_ID";
    private static final String ARG_MESSAGE = NAME + ".MESSAGE";
    private static final String ARG_MESSAGE_ID = NAME + ".MESSAGE_ID";

    private String mTitle;
    private String mMessage;

    public static ErrorDialog newInstance(CalrolixException aException) {
        ErrorDialog error = newInstance();
        // Only a non-empty display message from the error is used; otherwise the default API error
        // message applies.
        if (aException.getCalrolixError() != null) {
            CalrolixError ex = aException.getCalrolixError();
            if (!TextUtils.isEmpty(ex.getDisplayMessage())) {
                error.setMessage(ex.getDisplayMessage());
            }
        }
        return error;
    }

    public static ErrorDialog newInstance(int aMessageId) {
        return newInstance().setMessageId(aMessageId);
    }

    public static ErrorDialog newInstance(int aTitleId, int aMessageId) {
        return newInstance().setTitleId(aTitleId).setMessageId(aMessageId);
    }

    public static ErrorDialog newInstance() {
        ErrorDialog error = new ErrorDialog();
        error.setContentView(R.layout.dialog_error)
                .setPositiveShowArrow(false)
                .setNegativeText(R.string.call_for_help)
                .setNegativeShowArrow(false)
                .setTag(TAG);
        return error;
    }

    /**
     * Set the resource ID of the title of the dialog.
     */
    public ErrorDialog setTitleId(int aTitleId) {
        // IDs of zero or below are ignored, so newInstance(0, aMessageId) shows the default title
        // with the given message.
        if (aTitleId > 0) {
            getArguments().putInt(ARG_TITLE_ID, aTitleId);
        }
        return this;
    }

    /**
     * Set the resource ID of the body text of the dialog.
     */
    public ErrorDialog setMessageId(int aMessageId) {
        if (aMessageId > 0) {
            getArguments().putInt(ARG_MESSAGE_ID, aMessageId);
        }
        return this;
    }

    /**
     * Set the title of the ErrorDialog
     */
    public ErrorDialog setTitle(String aTitle) {
        // Empty or null strings are ignored and leave any earlier value or the default in place.
        if (!TextUtils.isEmpty(aTitle)) {
            getArguments().putString(ARG_TITLE, aTitle);
        }
        return this;
    }

    /**
     * Set the body text of the ErrorDialog.  A message ID, if set, takes precedence.
     */
    public ErrorDialog setMessage(String aMessage) {
        if (!TextUtils.isEmpty(aMessage)) {
            getArguments().putString(ARG_MESSAGE, aMessage);
        }
        return this;
    }

    /**
     * Set the retry action (and the positive button text).
     */
    public CalrolixDialog setRetryAction(Runnable aRunnable) {
        // This returns CalrolixDialog, so calls chained after it can no longer reach the
        // ErrorDialog setters.
        setPositiveText(R.string.retry);
        return super.setPositiveAction(aRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Resolution happens here so that mTitle and mMessage are ready before onCreateView, and
        // getString works only once the fragment is attached. For example, if both a title ID and
        // a title string are set, the ID's text is shown.
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(ARG_TITLE_ID)) {
                mTitle = getString(args.getInt(ARG_TITLE_ID));
            } else if (args.containsKey(ARG_TITLE)) {
                mTitle = args.getString(ARG_TITLE);
            }

            if (args.containsKey(ARG_MESSAGE_ID)) {
                mMessage = getString(args.getInt(ARG_MESSAGE_ID));
            } else if (args.containsKey(ARG_MESSAGE)) {
                mMessage = args.getString(ARG_MESSAGE);
            }
        }

        // Either field is still null when neither form was stored, so the defaults fill in.
        if (mTitle == null) {
            mTitle = getString(R.string.error_title_default);
        }

        if (mMessage == null) {
            mMessage = getString(R.string.error_api_msg_default);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);

        TextView title = (TextView) dialog.findViewById(R.id.error_title);
        TextView message = (TextView) dialog.findViewById(R.id.error_message);

        title.setText(mTitle);
        message.setText(mMessage);
        return dialog;
    }

    @Override
    protected void onNegativeButtonPressed() {
        super.onNegativeButtonPressed();
        // The help dialog inherits this dialog's back-stack setting, so its cancel button finishes
        // the activity when this dialog was not on the back stack.
        CallHelpDialog.newInstance("Error Dialog")
                .addToBackStack(mAddToBackStack)
                .show(getFragmentManager());
    }
}
