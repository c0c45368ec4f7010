/*
 * Offers a help phone call as a CalrolixDialog with call and cancel buttons. newInstance keeps an
 * optional caller-supplied number in the arguments. onCreate resolves that number against the
 * configured one and builds the tel: URI. On tablets it also drops the call button and relabels
 * cancel as OK, before the base class builds the buttons in onCreateView. Pressing call starts an
 * ACTION_CALL intent; pressing cancel may also close the host activity.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.font.SSTextView;

/**
 * Help dialog that initiates a phone call
 */
public class CallHelpDialog extends CalrolixDialog {

	public static final String TAG = CallHelpDialog.class.getSimpleName();

	private static final String ARG_PHONE = CallHelpDialog.class.getCanonicalName() + ".PHONE_NUMBER";

	private String mPhone;

	private Uri mPhoneUri;

	/* ==============================================================
	 * 		Instance Methods
	 * ============================================================== */

	/**
	 * Create a new instance of the CallHelpDialog
	 * @param aPhoneNumber phone number to dial
	 * @return instance of help dialog
	 */
	public static CallHelpDialog newInstance(String aPhoneNumber) {
		CallHelpDialog dialog = new CallHelpDialog();
		dialog.setContentView(R.layout.ss_calrolix_dialog_call_help)
				.setPositiveText(R.string.ss_call_us)
				.setPositiveShowArrow(false)
				.setNegativeText(R.string.ss_cancel)
				.setNegativeShowArrow(false)
				.setTag(TAG);

		// Only a non-empty number of exactly ten characters is stored; anything else leaves the
		// argument unset, and the configured number is dialed.
		if (!TextUtils.isEmpty(aPhoneNumber) && aPhoneNumber.length() == 10) {
			dialog.getArguments().putString(ARG_PHONE, aPhoneNumber);
		}

		return dialog;
	}


	/* ==============================================================
	 * 		CalrolixDialog Handling
	 * ============================================================== */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments exist here because newInstance called setContentView. A missing key yields
		// the configured number, so newInstance("12345") dials the configured number, not 12345.
		mPhone = getArguments().getString(ARG_PHONE, getString(R.string.ss_call_tablet_calrolix_number));
		mPhoneUri = Uri.parse("tel:" + mPhone);
		// This must run in onCreate, before the base onCreateView reads mPositiveShown and
		// mNegativeTextId, so that tablets get a single OK button.
		if (getResources().getBoolean(R.bool.isTablet)) {
			mPositiveShown = false;
			setNegativeText(R.string.ss_ok);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (view != null) {
			SSTextView text = (SSTextView) view.findViewById(R.id.calrolix_help_dialog_main_text);
			if (text != null && getResources().getBoolean(R.bool.isTablet)) {
				// The tablet text names the configured resource number, not mPhone.
				text.setText(getString(R.string.ss_call_tablet) + " " + getString(R.string.ss_call_tablet_calrolix_number));
			}
		}

		return view;
	}

	@Override
	protected void onPositiveButtonPressed() {
		super.onPositiveButtonPressed();
		startActivity(new Intent(Intent.ACTION_CALL, mPhoneUri));
	}

	@Override
	protected void onNegativeButtonPressed() {
		super.onNegativeButtonPressed();
		// When the dialog was shown without a back-stack entry, cancelling also finishes the host
		// activity.
		if (!mAddToBackStack) {
			getActivity().finish();
		}
	}
}
