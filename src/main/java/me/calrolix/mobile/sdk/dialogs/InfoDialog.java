/*
 * Shows a title and message with an OK button that just dismisses. newInstance stores non-empty
 * texts in the arguments and onCreate reads them back, so they are kept when the fragment is
 * recreated. onCreateView fills the layout and applies the theme colour.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.mobile.R;

/**
 * Dialog for showing info
 */
public class InfoDialog extends CalrolixDialog {

	/* ==============================================================
	 * 		Members
	 * ============================================================== */

	public static final String TAG = InfoDialog.class.getSimpleName();
	/**
	 * Keys are built from the simple class name.
	 */
	private static final String ARG_TITLE = TAG + ".TITLE";
	private static final String ARG_MESSAGE = TAG + ".MESSAGE";
	private String mMessage;
	private String mTitle;

	/* ==============================================================
	 * 		Instance Methods
	 * ============================================================== */

	public static InfoDialog newInstance(String aTitle, String aMessage) {
		InfoDialog dialog = new InfoDialog();

		// No positive text is set, so the base default android.R.string.ok labels the positive
		// button; the negative button stays hidden because no negative text is set.
		dialog.setContentView(R.layout.ss_calrolix_dialog_info)
				.setPositiveShowArrow(false)
				.setNegativeShowArrow(false)
				.setTag(TAG);

		if (aTitle != null && !TextUtils.isEmpty(aTitle)) {
			dialog.getArguments().putString(ARG_TITLE, aTitle);
		}

		if (aMessage != null && !TextUtils.isEmpty(aMessage)) {
			dialog.getArguments().putString(ARG_MESSAGE, aMessage);
		}
		return dialog;
	}


	/* ==============================================================
	 * 		CalrolixDialog Handling
	 * ============================================================== */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either value is null when it was empty or null at creation; no default text is supplied.
		mTitle = getArguments().getString(ARG_TITLE);
		mMessage = getArguments().getString(ARG_MESSAGE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View separator = view.findViewById(R.id.separator);
		TextView title = (TextView) view.findViewById(R.id.info_title);
		TextView message = (TextView) view.findViewById(R.id.info_message);

		title.setText(mTitle);
		message.setText(mMessage);

		// The theme colour that the base class applies to the positive button is applied here to
		// the separator and both texts.
		if (mThemeColor != null) {
			separator.setBackgroundColor(Color.parseColor(mThemeColor));
			title.setTextColor(Color.parseColor(mThemeColor));
			message.setTextColor(Color.parseColor(mThemeColor));
		}

		return view;
	}


}
