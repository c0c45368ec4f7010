/*
 * Shows an error title and message with a single OK button, plus an optional retry button. The
 * setters keep positive IDs and non-empty strings in the arguments that newInstance creates.
 * onAttach resolves them, preferring an ID over a string and falling back to default error texts.
 * onCreateView then writes the result into the layout and applies the theme colour.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.mobile.R;

/**
 * Error Dialog
 */
public class ErrorDialog extends CalrolixDialog {

	private static final String TAG = ErrorDialog.class.getSimpleName();
	private static final String NAME = ErrorDialog.class.getCanonicalName();

	private static final String ARG_TITLE = NAME + ".TITLE";
	private static final String ARG_TITLE_ID = NAME + ".TITLE_ID";
	private static final String ARG_MESSAGE = NAME + ".MESSAGE";
	private static final String ARG_MESSAGE_ID = NAME + ".MESSAGE_ID";

	private String mMessage;
	private String mTitle;

	/* ==============================================================
	 * 		Static Initialization
	 * ============================================================== */

	public static ErrorDialog newInstance(int aMessageId) {
		// A message ID of 0 or less is ignored, which leaves the default error message.
		return newInstance().setMessageId(aMessageId);
	}

	public static ErrorDialog newInstance(int aTitleId, int aMessageId) {
		return newInstance().setTitleId(aTitleId).setMessageId(aMessageId);
	}

	public static ErrorDialog newInstance() {
		ErrorDialog error = new ErrorDialog();
		error.setContentView(R.layout.ss_calrolix_dialog_error)
				.setPositiveShowArrow(false)
				.setNegativeText(R.string.ss_ok)
				.setNegativeShowArrow(false)
				.setTag(TAG)
				.setShowPositiveButton(false);
		return error;
	}

	/**
	 * These setters need the bundle made by the setContentView call in newInstance.
	 */
	public ErrorDialog setTitleId(int aTitleId) {
		if (aTitleId > 0) {
			getArguments().putInt(ARG_TITLE_ID, aTitleId);
		}
		return this;
	}

	public ErrorDialog setMessageId(int aMessageId) {
		if (aMessageId > 0) {
			getArguments().putInt(ARG_MESSAGE_ID, aMessageId);
		}
		return this;
	}

	public ErrorDialog setTitle(String aTitle) {
		if (!TextUtils.isEmpty(aTitle)) {
			getArguments().putString(ARG_TITLE, aTitle);
		}
		return this;
	}

	public ErrorDialog setMessage(String aMessage) {
		if (!TextUtils.isEmpty(aMessage)) {
			getArguments().putString(ARG_MESSAGE, aMessage);
		}
		return this;
	}

	public CalrolixDialog setRetryAction(Runnable aRunnable) {
		// newInstance hides the positive button, so the retry button appears only if
		// setShowPositiveButton(true) is also called before the view is built.
		setPositiveText(R.string.ss_retry);
		return super.setPositiveAction(aRunnable);
	}

	/* ==============================================================
	 * 		Fragment Lifecycle
	 * ============================================================== */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			Bundle args = getArguments();
			// An ID takes precedence: when both setTitleId and setTitle ran, the string for the ID
			// is shown.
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

		// Reached when neither key was stored; for example, newInstance(0) leaves both the title
		// and the message at their defaults.
		if (mTitle == null) {
			mTitle = getString(R.string.ss_error_title_default);
		}

		if (mMessage == null) {
			mMessage = getString(R.string.ss_error_api_msg_default);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog = super.onCreateView(inflater, container, savedInstanceState);

		// Assumes the error layout supplies the separator, error_title and error_message views.
		View separator = dialog.findViewById(R.id.separator);
		TextView title = (TextView) dialog.findViewById(R.id.error_title);
		TextView message = (TextView) dialog.findViewById(R.id.error_message);

		title.setText(mTitle);
		message.setText(mMessage);

		// The theme colour tints the separator and both texts; the base class has already tinted
		// the positive button.
		if (mThemeColor != null) {
			separator.setBackgroundColor(Color.parseColor(mThemeColor));
			title.setTextColor(Color.parseColor(mThemeColor));
			message.setTextColor(Color.parseColor(mThemeColor));
		}

		return dialog;
	}
}
