/*
 * Lets the user edit the mailing address of an Estimate passed in the arguments. The estimate is
 * read in onCreate, and its address fields fill four text boxes in onCreateView. A single
 * TextWatcher re-checks all four boxes on every edit to enable or disable the positive button.
 * Pressing that button writes the text back into the estimate and hands it to a listener, which is
 * the host activity, a target fragment or one set directly.
 */
package me.calrolix.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import me.calrolix.R;
import me.calrolix.app.CalrolixData;
import me.calrolix.mobile.sdk.model.Estimate;

public class EditAddressDialog extends CalrolixDialog {

    public static final String TAG = EditAddressDialog.class.getSimpleName();

    private EditText mAddress, mCity, mState, mZip;

    private Estimate mEstimate;
    private AddressChangeListener mListener;

    public interface AddressChangeListener {
        void onUserAddressChanged(Estimate aNewAddress);
    }

    public static EditAddressDialog newInstance(Estimate aEstimate) {
        EditAddressDialog dialog = new EditAddressDialog();
        dialog.setContentView(R.layout.dialog_edit_address)
                .setTag(TAG)
                .setPositiveShowArrow(false);

        Bundle args = dialog.getArguments();
        args.putParcelable(CalrolixData.EXTRA_ESTIMATE_PARCEL, aEstimate);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEstimate = getArguments().getParcelable(CalrolixData.EXTRA_ESTIMATE_PARCEL);
        // The dialog cannot work without an estimate, so a missing parcel fails fast here instead
        // of at the first field access in onCreateView.
        if (mEstimate == null) {
            throw new IllegalStateException("Estimate cannot be null!");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity wins over the target fragment; if neither implements the interface, a
        // listener already set through setAddressChangedListener is kept.
        if (activity instanceof EditAddressDialog.AddressChangeListener) {
            mListener = ((EditAddressDialog.AddressChangeListener) activity);
        } else if (getTargetFragment() instanceof EditAddressDialog.AddressChangeListener) {
            mListener = ((EditAddressDialog.AddressChangeListener) getTargetFragment());
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public EditAddressDialog setTargetFragment(Fragment aFragment) {
        setTargetFragment(aFragment, 0);
        return this;
    }

    @SuppressWarnings("UnusedDeclaration")
    public EditAddressDialog setAddressChangedListener(AddressChangeListener aListener) {
        mListener = aListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);

        mAddress = (EditText) dialog.findViewById(R.id.edit_mailing_address);
        mCity = (EditText) dialog.findViewById(R.id.edit_mailing_city);
        mState = (EditText) dialog.findViewById(R.id.edit_mailing_state);
        mZip = (EditText) dialog.findViewById(R.id.edit_mailing_zip);

        // Watchers are attached before the setText calls below, so filling the fields runs the
        // check and the positive button starts in the right enabled state.
        mAddress.addTextChangedListener(mWatcher);
        mCity.addTextChangedListener(mWatcher);
        mState.addTextChangedListener(mWatcher);
        mZip.addTextChangedListener(mWatcher);

        mAddress.setText(mEstimate.address1);
        mCity.setText(mEstimate.city);
        mState.setText(mEstimate.state);
        mZip.setText(mEstimate.zip_code);

        return dialog;
    }

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPositiveButton.setEnabled(isAddressValid());
        }
    };

    private boolean isAddressValid() {
        // All four checks must pass: street and city non-empty, zip at least 5 characters and
        // state at least 2; for example, a zip of "9021" keeps the button disabled.
        boolean isValid = !TextUtils.isEmpty(mAddress.getText()) && !TextUtils.isEmpty(mCity.getText()) &&
                mZip.length() >= 5 && mState.length() >= 2;
        return isValid;
    }

    @Override
    protected void onPositiveButtonPressed() {
        // The estimate is changed in place before the listener sees it, and super runs last so the
        // base handling follows the callback.
        mEstimate.address1 = mAddress.getText().toString();
        mEstimate.city = mCity.getText().toString();
        mEstimate.state = mState.getText().toString();
        mEstimate.zip_code = mZip.getText().toString();

        if (mListener != null) {
            mListener.onUserAddressChanged(mEstimate);
        }

        super.onPositiveButtonPressed();
    }
}
