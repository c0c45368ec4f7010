/*
 * Shows a loading indicator with a message and no buttons. Static show builds one and displays it
 * under TAG, and hide looks the fragment up by that same tag to dismiss it, so both rely on
 * newInstance having set the tag. onAttach picks the message from the arguments, taking a string
 * before an ID and otherwise the default loading text. onCreateView then writes the message and
 * tints the spinner.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.calrolix.mobile.R;

import timber.log.Timber;

/**
 * Calrolix Progress Dialog
 */
public class ProgressDialog extends CalrolixDialog {

	public static final String TAG = ProgressDialog.class.getSimpleName();

	private static final String ARG_MESSAGE_ID = ProgressDialog.class.getCanonicalName() + ".MESSAGE_ID";
	private static final String ARG_MESSAGE = ProgressDialog.class.getCanonicalName() + ".MESSAGE";

	/* ==============================================================
	 * 		ProgressDialog Members
	 * ============================================================== */

	private String mMessage;

	private ProgressBar mProgressBar;

	/* ==============================================================
	 * 		Instance Creation
	 * ============================================================== */

	public static ProgressDialog show(FragmentManager aMgr, int aMessageId) {
		// Uses the base show(FragmentManager), which first dismisses any CalrolixDialog already
		// under TAG.
		ProgressDialog progress = newInstance(aMessageId);
		progress.show(aMgr);
		return progress;
	}

	public static ProgressDialog newInstance(int aMessageId) {
		ProgressDialog progress = newInstance();
		// A zero ID is not stored, so onAttach falls back to the loading text; onAttach prefers a
		// string message over an ID.
		if (aMessageId != 0) {
			progress.getArguments().putInt(ARG_MESSAGE_ID, aMessageId);
		}
		return progress;
	}

	public static ProgressDialog newInstance(String aMessage) {
		ProgressDialog progress = newInstance();

		// An empty or null message is not stored, which leaves the default loading text.
		if (!TextUtils.isEmpty(aMessage)) {
			progress.getArguments().putString(ARG_MESSAGE, aMessage);
		}
		return progress;
	}

	public static ProgressDialog newInstance() {
		ProgressDialog progress = new ProgressDialog();
		progress.setContentView(R.layout.ss_calrolix_dialog_progress)
				.setTag(TAG);
		return progress;
	}

	public static void hide(FragmentManager aMgr) {
		if (null != aMgr) {
			// Only a ProgressDialog found under TAG is dismissed; a null manager or no match does
			// nothing.
			Fragment dialog = aMgr.findFragmentByTag(TAG);
			if (null != dialog) {
				if (dialog instanceof ProgressDialog) {
					try {
						((ProgressDialog)dialog).dismissAllowingStateLoss();
					} catch (Exception e) {
						Timber.d("FAILED TO HIDE PROGRESS: " + e.toString());
					}
				}
			}
		}
	}

	/* ==============================================================
	 * 		Fragment Lifecycle
	 * ============================================================== */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			Bundle args = getArguments();
			// The early returns keep the default below from overwriting a resolved message.
			if (args.containsKey(ARG_MESSAGE)) {
				mMessage = (args.getString(ARG_MESSAGE));
				return;
			} else if (args.containsKey(ARG_MESSAGE_ID)) {
				mMessage = getString(args.getInt(ARG_MESSAGE_ID));
				return;
			}
		}
		mMessage = getString(R.string.ss_loading_text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View progress = super.onCreateView(inflater, container, savedInstanceState);
		// The positive button is hidden here; the negative one is already hidden because
		// newInstance sets no negative text.
		progress.findViewById(R.id.dialog_button_positive).setVisibility(View.GONE);
		setCancelable(false);
		TextView message = (TextView) progress.findViewById(R.id.progress_message);
		message.setText(mMessage);

		mProgressBar = (ProgressBar) progress
				.findViewById(R.id.progress_indeterminate);
		// The indeterminate drawable is tinted with ss_dialog_progress_color, and SRC_IN makes
		// only its drawn pixels take that colour.
		mProgressBar.
				getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.ss_dialog_progress_color), PorterDuff.Mode.SRC_IN);

		return progress;
	}
}
